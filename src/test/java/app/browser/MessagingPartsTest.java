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
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private final CompletionCallback callback = new CompletionCallback(), nextCallback = new CompletionCallback();

    @Test
    public void intentHandled() {
        Intent intent = new Intent();
        new BackgroundTask((messaging.IntentHandler) i -> {}, intent, callback, 1).run();
        assertTrue(callback.isComplete());
        messaging.IntentHandler failing = i -> { throw new IllegalStateException(i.toString()); };
        assertEquals(intent.toString(), assertThrows(IllegalStateException.class, () -> new BackgroundTask(failing, intent, nextCallback, 1).run()).getMessage());
        assertTrue(nextCallback.isComplete());
    }

    private boolean finish(int uid, boolean delegate) {
        ShadowBinder.setCallingUid(uid);
        CompletionCallback done = new CompletionCallback();
        new FinishTask(context, delegate, done).run();
        assertTrue(done.isComplete());
        return FileUtils.getPreferences(context).getBoolean("proxy_notification_initialized", false);
    }

    @Test
    public void notificationDelegate() {
        int uid = context.getApplicationInfo().uid;
        assertFalse(finish(uid + 1, true));
        assertTrue(finish(uid, true));
        assertEquals("com.google.android.gms", notifications.getNotificationDelegate());
        finish(uid, false);
        assertNull(notifications.getNotificationDelegate());
        notifications.setNotificationDelegate("o");
        finish(uid, false);
        assertEquals("o", notifications.getNotificationDelegate());
    }

    @Test
    public void restoredPrefsClearedOnce() {
        SharedPreferences restored = context.getSharedPreferences("com.google.android.gms.appid", 0);
        for (String want : new String[] {null, "v"}) {
            restored.edit().putString("k", "v").commit();
            new WebMessageHandler(context);
            assertEquals(want, restored.getString("k", null));
        }
    }

    @Test
    public void oneWayCall() {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        List<Object> seen = new ArrayList<>();
        Binder binder = new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (!seen.isEmpty()) throw new DeadObjectException();
                data.enforceInterface("svc");
                Collections.addAll(seen, code, flags, data.readInt(), data.readBundle().getString("k"));
                return true;
            }
        };
        BinderProvider client = () -> new BinderRef(binder, "svc");
        WebMessageHandler handler = new WebMessageHandler(new parcel.ParcelablePayload(bundle));
        handler.accept(client, callback);
        assertEquals(List.of(1, 1, 1, "v"), seen);
        assertTrue(callback.isComplete());
        assertThrows(DeadObjectException.class, () -> handler.accept(client, nextCallback));
        assertFalse(nextCallback.isComplete());
    }
}
