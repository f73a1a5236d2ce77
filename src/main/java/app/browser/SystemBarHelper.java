/*
 * Static wrappers for window chrome: drawing the content under the system bars and switching the
 * bar icons to dark.
 */
package app.browser;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class SystemBarHelper {
    public static void enableEdgeToEdge(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    // Light status and navigation bar appearance (dark icons).
    public static void useDarkSystemBarIcons(WindowInsetsController controller) {
        // 24 is 8 + 16, the light status bar and light navigation bar flags; passing it as both
        // value and mask turns on both without touching other appearance bits.
        controller.setSystemBarsAppearance(24, 24);
    }
}
