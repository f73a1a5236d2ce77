/* Stand-in for the WebView support library's boundary cast: a proxy of the interface over the host's invocation handler. */
package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class ProxyCast {
    public static Object castTo(Class<?> type, InvocationHandler handler) {
        return handler == null ? null : Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
