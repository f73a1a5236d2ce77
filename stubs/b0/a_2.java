/* Stand-in for Firebase's component query (not served): answers for a component's info. */
package b0;

public interface a_2 {
    Object d(o_2 componentInfo);
}
