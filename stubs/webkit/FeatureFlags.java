/* Stand-in for the WebView support library's feature check: whether the host's factory reports a feature. */
package webkit;

import java.util.Arrays;

import webcompat.WebViewCompat;

public final class FeatureFlags {
    public static boolean isSupported(String feature) {
        return Arrays.asList(WebViewCompat.FACTORY.getFeatures()).contains(feature);
    }
}
