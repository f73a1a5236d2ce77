/* A task posted to the main thread, chosen by kind: 1 turns the activity's system bar icons dark. */
package tasks;

import android.app.Activity;
import android.view.WindowInsetsController;

import app.browser.SystemBarHelper;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 1) {
            WindowInsetsController controller = ((Activity) target).getWindow().getInsetsController();
            if (controller != null) SystemBarHelper.useDarkSystemBarIcons(controller);
        }
    }
}
