/* Stand-in for the WebView support library's boundary interface: the page side's reply channel of a message listener. */
package org.chromium.support_lib_boundary;

public interface JsReplyProxyBoundaryInterface extends IsomorphicObjectBoundaryInterface {
    void postMessage(String message);
}
