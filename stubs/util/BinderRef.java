/* Stand-in for the messaging library's service interface (not served): a proxy over the service's binder. */
package util;

import android.os.IBinder;

import binder.ServiceProxy;

public final class BinderRef extends ServiceProxy {
    public BinderRef(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
