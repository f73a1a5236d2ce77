/*
 * Supplies components for a container, with the integer index choosing which one. Indices 5 to 7
 * return scheduled executors from ExecutorsRegistrar, and 8 returns the UiExecutor. Indices 9 to 12
 * pass the container to the Firebase transport and installations registrars. Every other index
 * builds a z0.b_2 from the container's z0.a_2 set and one z0.c_2 kept in a static field. d answers
 * a separate query keyed by the same index.
 */
package app.components;

import b0.o_2;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.util.Set;

public final class ServiceComponentFactory implements ComponentFactory<Object>, b0.a_2 {

    public final int index;

    public ServiceComponentFactory(int index) {
        this.index = index;
    }

    @Override
    public Object create(ComponentContainer componentContainer) {
        // Cases 6 and 7 read ExecutorsRegistrar.c and ExecutorsRegistrar.b respectively, not in
        // letter order.
        switch (this.index) {
            case 5:
                return ExecutorsRegistrar.a.get();
            case 6:
                return ExecutorsRegistrar.c.get();
            case 7:
                return ExecutorsRegistrar.b.get();
            case 8:
                return UiExecutor.INSTANCE;
            case 9:
                return TransportRegistrar.c(componentContainer);
            case 10:
                return TransportRegistrar.b(componentContainer);
            case 11:
                return TransportRegistrar.a(componentContainer);
            case 12:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            default:
                Set set = componentContainer.setOf(Qualified.unqualified(z0.a_2.class));
                // Lazily created shared instance, double-checked under the class lock
                z0.c_2 componentSingleton = z0.c_2.d;
                if (componentSingleton == null) {
                    synchronized (z0.c_2.class) {
                        // The field is read again inside the lock so a thread that lost the race
                        // reuses the instance just stored instead of creating a second one.
                        componentSingleton = z0.c_2.d;
                        if (componentSingleton == null) {
                            componentSingleton = new z0.c_2(0);
                            z0.c_2.d = componentSingleton;
                        }
                    }
                }
                return new z0.b_2(set, componentSingleton);
        }
    }

    @Override
    public Object d(o_2 componentInfo) {
        // Only index 14 yields 403; every other index, including those c handles, yields -1.
        switch (this.index) {
            case 14:
                return 403;
            default:
                return -1;
        }
    }
}
