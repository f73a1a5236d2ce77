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
        // Passing both flags as value and mask turns them on without touching other appearance
        // bits.
        int lightBars = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        controller.setSystemBarsAppearance(lightBars, lightBars);
    }
}
