/*
 * Registers the activity's back handler with the platform back dispatcher at default priority.
 */
package app.browser;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbacks {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackPressCallback backPressCallback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backPressCallback);
    }
}
