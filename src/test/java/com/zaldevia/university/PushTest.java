// MainActivity's overflow menu: push opt-in (109) and settings (110).
package com.zaldevia.university;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.view.View;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Permission name written as a literal string.
     */
    static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();

    /**
     * Finds the overflow button by its content description, clicks it and picks the popup's first
     * item. It requires that POST_NOTIFICATIONS was requested and returns the request code: 109
     * before opt-in and 110 after, as optIn shows.
     */
    int menu() {
        var views = new ArrayList<View>();
        activity.rootLayout.findViewsWithText(views, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
        var popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        var request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {POST_NOTIFICATIONS}, request.requestedPermissions);
        return request.requestCode;
    }

    /**
     * Marks the given permissions as held and completes the pending request with RESULT_OK.
     */
    void result(String... held) {
        shadowOf(activity).grantPermissions(held);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, null);
    }

    void toast(int message) { assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast()); }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the enabled flag lives in this file.
     */
    SharedPreferences preferences() { return activity.getSharedPreferences("pillars_push_pilot", 0); }

    boolean enabled() { return preferences().getBoolean("enabled", false); }

    @Test
    public void optIn() {
        // Auto-init starts off, so seeing it on later proves the granted opt-in turned it on.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        assertEquals(109, menu());
        // A denied request shows the denied toast and leaves both the flag and auto-init off. A
        // granted one sets both, shows push_enabled and moves the next menu use to code 110.
        result();
        toast(R.string.push_permission_denied);
        assertFalse(enabled() || FirebaseMessaging.getInstance().autoInitEnabled);
        assertEquals(109, menu());
        result(POST_NOTIFICATIONS);
        assertTrue(enabled() && FirebaseMessaging.getInstance().autoInitEnabled);
        toast(R.string.push_enabled);
        assertEquals(110, menu());
    }

    @Test
    public void settings() {
        // When already enabled and held, the menu opens the system notification settings for this
        // package. With notifications switched off system-wide, the same path shows the denied
        // toast instead.
        preferences().edit().putBoolean("enabled", true).commit();
        menu();
        result(POST_NOTIFICATIONS);
        var intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        menu();
        result(POST_NOTIFICATIONS);
        toast(R.string.push_permission_denied);
    }
}
