/* Stand-in for the messaging library's service client (not served), handed in by its caller. */
package util;

public interface BinderProvider {
    Object getService();
}
