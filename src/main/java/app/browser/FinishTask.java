/*
 * Main-thread completion in two forms. Kind 0 ends an export after the copy to the chosen
 * location: it clears the exporter's pending slot if it still holds this session, deletes the temp
 * file and, unless the exporter was released, shows either a toast or the confirm dialog. Kind 1
 * records in preferences that the notification delegate was configured and then sets or clears the
 * delegate, completing its callback on every path.
 */
package app.browser;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import com.zaldevia.university.R;

import tasks.CompletionCallback;
import util.FileUtils;

public final class FinishTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object callback;
    public final boolean success;

    public FinishTask(FileExporter exporter, ExportSession session, boolean success) {
        kind = 0;
        this.target = exporter;
        this.callback = session;
        this.success = success;
    }

    public FinishTask(Context context, boolean delegate, CompletionCallback callback) {
        this.kind = 1;
        this.target = context;
        this.success = delegate;
        this.callback = callback;
    }

    @Override
    public void run()  {
        switch (kind) {
            case 0:
            {
                FileExporter exporter = (FileExporter) target;
                ExportSession session = (ExportSession) callback;
                boolean success = this.success;
                // The slot is cleared only when this session still holds it, so a newer export is
                // not dropped.
                if (exporter.pending == session) exporter.pending = null;
                FileExporter.discardSession(session);
                // After release, the temp file is still deleted but no UI is shown.
                if (exporter.cancelled) return;
                if (success) exporter.ui.showToast(R.string.download_started);
                else exporter.ui.showConfirmDialog();
                break;
            }
            default:
            {
                Context context = (Context) target;
                CompletionCallback completion = (CompletionCallback) callback;
                try {
                    // If the caller uid differs from the app's, nothing is stored or changed, and
                    // the finally block still completes the callback.
                    if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                        break;
                    }
                    SharedPreferences.Editor editor = FileUtils.getPreferences(context).edit();
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();
                    NotificationManager manager = context.getSystemService(NotificationManager.class);
                    if (success) {
                        NotificationHelper.setGmsDelegate(manager);
                    } else if ("com.google.android.gms".equals(manager.getNotificationDelegate())) {
                        NotificationHelper.clearDelegate(manager);
                    }
                } finally {
                    // trySetResult completes the callback on every path, including the
                    // uid-mismatch break.
                    completion.trySetResult(null);
                }
                break;
            }
        }
    }
}
