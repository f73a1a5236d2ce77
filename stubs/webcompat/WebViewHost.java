/*
 * Stand-in for the WebView host (Chromium's support-library side, which is not rebuilt): the
 * provider factory that the glue talks to. It reports WEB_MESSAGE_LISTENER and
 * WEB_MESSAGE_ARRAY_BUFFER, keeps one provider per WebView with the message listeners added to it
 * by name and allowed origins, and lets a caller playing the page post a string to such a listener.
 */
package webcompat;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class WebViewHost implements WebViewProviderFactoryBoundaryInterface {
    public static final WebViewHost INSTANCE = new WebViewHost();

    private final Map<WebView, Provider> providers = new WeakHashMap<>();

    @Override
    public synchronized InvocationHandler createWebView(WebView webView) {
        return providers.computeIfAbsent(webView, view -> new Provider());
    }

    @Override
    public String[] getSupportedFeatures() {
        return new String[] {"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    @Override
    public InvocationHandler getStatics() {
        return (proxy, method, args) -> null;
    }

    /**
     * Posts a string message as the page at origin would, from the main frame or a sub-frame, to
     * the listener registered under name. Returns the replies the listener sent back, or null when
     * no listener of that name accepts the origin.
     */
    public List<String> postMessage(WebView view, String name, String origin, boolean mainFrame, String data) {
        Provider provider;
        synchronized (this) {
            provider = providers.get(view);
        }
        Object[] entry = provider == null ? null : provider.listeners.get(name);
        if (entry == null || !Arrays.asList((String[]) entry[0]).contains(origin)) {
            return null;
        }
        List<String> replies = new ArrayList<>();
        InvocationHandler payload = (proxy, method, args) -> method.getName().equals("getType") ? (Object) 0 : method.getName().equals("getAsString") ? data : null;
        InvocationHandler message = (proxy, method, args) -> method.getName().equals("getData") ? data : method.getName().equals("getPorts") ? new InvocationHandler[0] : payload;
        Object[] peer = new Object[1];
        InvocationHandler replyProxy = (proxy, method, args) -> {
            if (method.getName().equals("postMessage")) {
                replies.add((String) args[0]);
                return null;
            }
            if (peer[0] == null) peer[0] = ((Callable<?>) args[0]).call();
            return peer[0];
        };
        ((WebMessageListenerBoundaryInterface) entry[1]).onPostMessage(view, message, Uri.parse(origin), mainFrame, replyProxy);
        return replies;
    }

    /** One WebView's provider: listeners by name, each with its origin rules. */
    static final class Provider implements InvocationHandler {
        final Map<String, Object[]> listeners = new HashMap<>();

        @Override
        public synchronized Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            if (method.getName().equals("addWebMessageListener")) {
                listeners.put((String) args[0], new Object[] {args[1], args[2]});
            } else if (method.getName().equals("removeWebMessageListener")) {
                listeners.remove((String) args[0]);
            }
            return null;
        }
    }
}
