/* Stand-in for Firebase's component info (not served); nothing of it is read here. */
package b0;

public final class o_2 {
}
