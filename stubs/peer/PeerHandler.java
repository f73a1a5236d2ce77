/* Stand-in for the WebView support library's peer maker: makes the ReplyProxyPeer of a reply proxy. */
package peer;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

import webview.support.ReplyProxyPeer;

public final class PeerHandler implements Callable<Object> {
    public final int kind;
    public final Object target;

    public PeerHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object call() {
        return new ReplyProxyPeer((JsReplyProxyBoundaryInterface) target);
    }
}
