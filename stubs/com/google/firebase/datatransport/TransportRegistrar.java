/* Stand-in for Firebase's transport registrar (not served): each call builds a transport component over the container given. */
package com.google.firebase.datatransport;

import f0.t_2;

public final class TransportRegistrar {
    public final t_2 container;
    public final String variant;

    private TransportRegistrar(t_2 container, String variant) {
        this.container = container;
        this.variant = variant;
    }

    public static Object a(t_2 container) {
        return new TransportRegistrar(container, "default");
    }

    public static Object b(t_2 container) {
        return new TransportRegistrar(container, "legacy");
    }

    public static Object c(t_2 container) {
        return new TransportRegistrar(container, "cct");
    }
}
