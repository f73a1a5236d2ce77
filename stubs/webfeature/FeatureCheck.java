/* Stand-in for the WebView support library's check for array-buffer web messages. */
package webfeature;

import webkit.FeatureFlags;

public final class FeatureCheck {
    public static boolean isSupported() {
        return FeatureFlags.isSupported("WEB_MESSAGE_ARRAY_BUFFER");
    }
}
