/* Stand-in for the data transport library's backend (not served). */
package backend;

public interface TransportBackend {
}
