/* Stand-in for Firebase's UI-thread executor (not served): runs each task on the main looper. */
package g0;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum k implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
