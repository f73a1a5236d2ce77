/* Stand-in for Firebase's global library version registrar (not served): the shared instance d and the versions registered in it. */
package z0;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class c_2 {
    public static volatile c_2 d;

    public final int kind;
    public final Set<a_2> versions = new CopyOnWriteArraySet<>();

    public c_2(int kind) {
        this.kind = kind;
    }
}
