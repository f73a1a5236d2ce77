/* Stand-in for Firebase's component factory (not served): builds a component from a container. */
package f0;

public interface e_2 {
    Object c(t_2 container);
}
