/* Stand-in for the data transport library's event store (not served): an in-memory store that is its own guard. */
package store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import guard.SynchronizationGuard;
import transport.EventPayload;
import transport.TransportContext;

public final class EventStore implements SynchronizationGuard {
    private final Map<TransportContext, List<EventPayload>> events = new HashMap<>();

    @Override
    public synchronized void runCriticalSection(Runnable criticalSection) {
        criticalSection.run();
    }

    public synchronized void persist(TransportContext context, EventPayload event) {
        events.computeIfAbsent(context, key -> new ArrayList<>()).add(event);
    }

    public synchronized List<EventPayload> events(TransportContext context) {
        return new ArrayList<>(events.getOrDefault(context, List.of()));
    }
}
