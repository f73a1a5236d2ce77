/* Dialog buttons by mode; mode 3, the OK of the export confirm dialog, opens the current page in the browser. */
package app.browser;

import android.content.DialogInterface;

import com.zaldevia.university.MainActivity;

public final class PushNotificationDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public PushNotificationDialogListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 3 && activity.webView != null) activity.openExternalUrl(activity.webView.getUrl());
    }
}
