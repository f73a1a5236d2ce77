/* Stand-in for Firebase's installations registrar (not served): builds an installations component over the container given. */
package com.google.firebase.installations;

import f0.t_2;

public final class FirebaseInstallationsRegistrar {
    public final t_2 container;

    private FirebaseInstallationsRegistrar(t_2 container) {
        this.container = container;
    }

    public static Object a(t_2 container) {
        return new FirebaseInstallationsRegistrar(container);
    }
}
