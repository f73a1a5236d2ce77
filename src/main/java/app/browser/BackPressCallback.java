/*
 * Forwards each back invocation from the platform dispatcher to MainActivity.handleBack.
 */
package app.browser;

import android.window.OnBackInvokedCallback;

import com.zaldevia.university.MainActivity;

public final class BackPressCallback implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        activity.handleBack();
    }
}
