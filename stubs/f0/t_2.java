/* Stand-in for Firebase's component container (not served), handed in by its caller: e gives one component, f the set. */
package f0;

import java.util.Set;

public interface t_2 {
    Object e(r_2 type);

    Set<?> f(r_2 type);
}
