/* Stand-in for the data transport library's event (not served): a name and its metadata. */
package transport;

import java.util.Map;

public final class EventPayload {
    public final String name;
    public final Map<String, String> metadata;

    public EventPayload(String name, Map<String, String> metadata) {
        this.name = name;
        this.metadata = metadata;
    }
}
