/* Sets or clears Google Play services as this app's notification delegate. */
package app.browser;

import android.app.NotificationManager;

public final class NotificationHelper {
    public static void setGmsDelegate(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearDelegate(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }
}
