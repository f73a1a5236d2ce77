/* Stand-in for the messaging library's remote call: runs against a client and completes a callback. */
package bridge;

public interface ClientCall {
    void accept(Object client, Object completion);
}
