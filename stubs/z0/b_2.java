/* Stand-in for Firebase's user agent publisher (not served): "name/version" of each library, the container's and the registrar's. */
package z0;

import java.util.Set;
import java.util.TreeSet;

public final class b_2 {
    private final Set<?> versions;
    private final c_2 registrar;

    public b_2(Set<?> versions, c_2 registrar) {
        this.versions = versions;
        this.registrar = registrar;
    }

    public String getUserAgent() {
        Set<String> parts = new TreeSet<>();
        for (Object version : versions) parts.add(((a_2) version).name() + "/" + ((a_2) version).version());
        for (a_2 version : registrar.versions) parts.add(version.name() + "/" + version.version());
        return String.join(" ", parts);
    }
}
