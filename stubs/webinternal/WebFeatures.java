/* Stand-in for the WebView support library's internal feature list; only the message listener is named. */
package webinternal;

import webkit.FeatureFlags;

public enum WebFeatures {
    WEB_MESSAGE_LISTENER;

    public boolean isSupportedByWebView() {
        return FeatureFlags.isSupported(name());
    }
}
