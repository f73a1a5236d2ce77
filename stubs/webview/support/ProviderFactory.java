/* Stand-in for the WebView support library's provider factory, as the glue sees the host's factory. */
package webview.support;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface ProviderFactory {
    WebViewProviderBoundaryInterface createWebView(WebView view);

    String[] getFeatures();

    StaticsBoundaryInterface getStatics();

    String[] getSupportedFeatures();
}
