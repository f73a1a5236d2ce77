/* Stand-in for Firebase's transport registrar (its factories are private lambdas there): each call builds a transport component over the container given. */
package com.google.firebase.datatransport;

import com.google.firebase.components.ComponentContainer;

public final class TransportRegistrar {
    public final ComponentContainer container;
    public final String variant;

    private TransportRegistrar(ComponentContainer container, String variant) {
        this.container = container;
        this.variant = variant;
    }

    public static Object a(ComponentContainer container) {
        return new TransportRegistrar(container, "default");
    }

    public static Object b(ComponentContainer container) {
        return new TransportRegistrar(container, "legacy");
    }

    public static Object c(ComponentContainer container) {
        return new TransportRegistrar(container, "cct");
    }
}
