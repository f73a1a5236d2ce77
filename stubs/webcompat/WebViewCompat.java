/*
 * Stand-in for the WebView support library's glue: a WebView's provider adapter, whose delegate is
 * the provider that the host makes for that WebView through the ProviderFactory.
 */
package webcompat;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import webview.support.ProviderFactory;
import webview.support.WebMessageHandler;

public final class WebViewCompat {
    public static final ProviderFactory FACTORY = new WebMessageHandler(WebViewHost.INSTANCE);

    public final WebViewProviderBoundaryInterface delegate;

    private WebViewCompat(WebViewProviderBoundaryInterface delegate) {
        this.delegate = delegate;
    }

    public static WebViewCompat getProvider(WebView webView) {
        return new WebViewCompat(FACTORY.createWebView(webView));
    }
}
