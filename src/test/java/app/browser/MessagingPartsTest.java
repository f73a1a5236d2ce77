// Tests the messaging jobs: intent handling, notification delegate, restore clearing, one-way binder call.
package app.browser;

import static org.junit.Assert.*;
import android.app.NotificationManager;
import android.content.*;
import android.os.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowBinder;
import tasks.CompletionCallback;
import util.*;
import util.FileUtils;
import webview.support.WebMessageHandler;

@RunWith(RobolectricTestRunner.class)
public class MessagingPartsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = ctx.getSystemService(NotificationManager.class);
    private final CompletionCallback cb = new CompletionCallback(), c2 = new CompletionCallback();

    @Test
    public void intentHandled() {
        Intent in = new Intent();
        new BackgroundTask((messaging.IntentHandler) i -> {}, in, cb, 1).run();
        assertTrue(cb.isComplete());
        messaging.IntentHandler bad = i -> { throw new IllegalStateException(i.toString()); };
        assertEquals(in.toString(), assertThrows(IllegalStateException.class, () -> new BackgroundTask(bad, in, c2, 1).run()).getMessage());
        assertTrue(c2.isComplete());
    }

    private boolean finish(int uid, boolean on) {
        ShadowBinder.setCallingUid(uid);
        CompletionCallback c = new CompletionCallback();
        new FinishTask(ctx, on, c).run();
        assertTrue(c.isComplete());
        return FileUtils.getPreferences(ctx).getBoolean("proxy_notification_initialized", false);
    }

    @Test
    public void notificationDelegate() {
        int uid = ctx.getApplicationInfo().uid;
        assertFalse(finish(uid + 1, true));
        assertTrue(finish(uid, true));
        assertEquals("com.google.android.gms", nm.getNotificationDelegate());
        finish(uid, false);
        assertNull(nm.getNotificationDelegate());
        nm.setNotificationDelegate("o");
        finish(uid, false);
        assertEquals("o", nm.getNotificationDelegate());
    }

    @Test
    public void restoredPrefsClearedOnce() {
        SharedPreferences p = ctx.getSharedPreferences("com.google.android.gms.appid", 0);
        for (String want : new String[] {null, "v"}) {
            p.edit().putString("k", "v").commit();
            new WebMessageHandler(ctx);
            assertEquals(want, p.getString("k", null));
        }
    }

    @Test
    public void oneWayCall() {
        Bundle b = new Bundle();
        b.putString("k", "v");
        List<Object> seen = new ArrayList<>();
        Binder binder = new Binder() {
            protected boolean onTransact(int code, Parcel d, Parcel r, int flags) throws RemoteException {
                if (!seen.isEmpty()) throw new DeadObjectException();
                d.enforceInterface("svc");
                Collections.addAll(seen, code, flags, d.readInt(), d.readBundle().getString("k"));
                return true;
            }
        };
        BinderProvider client = () -> new BinderRef(binder, "svc");
        WebMessageHandler h = new WebMessageHandler(new parcel.ParcelablePayload(b));
        h.accept(client, cb);
        assertEquals(List.of(1, 1, 1, "v"), seen);
        assertTrue(cb.isComplete());
        assertThrows(DeadObjectException.class, () -> h.accept(client, c2));
        assertFalse(c2.isComplete());
    }
}
