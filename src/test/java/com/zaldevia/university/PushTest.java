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
    static final String P = "android.permission.POST_NOTIFICATIONS";
    final MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();

    int menu() {
        var v = new ArrayList<View>();
        a.rootLayout.findViewsWithText(v, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        v.get(0).performClick();
        var m = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(0));
        var p = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {P}, p.requestedPermissions);
        return p.requestCode;
    }

    void result(String... held) {
        shadowOf(a).grantPermissions(held);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, null);
    }

    void toast(int res) { assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast()); }

    SharedPreferences pr() { return a.getSharedPreferences("pillars_push_pilot", 0); }

    boolean on() { return pr().getBoolean("enabled", false); }

    @Test
    public void optIn() {
        FirebaseMessaging.c().h(false);
        assertEquals(109, menu());
        result();
        toast(R.string.push_permission_denied);
        assertFalse(on() || FirebaseMessaging.c().autoInitEnabled);
        assertEquals(109, menu());
        result(P);
        assertTrue(on() && FirebaseMessaging.c().autoInitEnabled);
        toast(R.string.push_enabled);
        assertEquals(110, menu());
    }

    @Test
    public void settings() {
        pr().edit().putBoolean("enabled", true).commit();
        menu();
        result(P);
        var i = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", i.getAction());
        assertEquals(a.getPackageName(), i.getStringExtra("android.provider.extra.APP_PACKAGE"));
        shadowOf(a.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        menu();
        result(P);
        toast(R.string.push_permission_denied);
    }
}
