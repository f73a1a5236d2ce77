/* Stand-in for the data transport library's context (not served): names the backend an event goes to. */
package transport;

public final class TransportContext {
    public final String backendName;

    public TransportContext(String backendName) {
        this.backendName = backendName;
    }
}
