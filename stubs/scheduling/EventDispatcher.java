/* Stand-in for the data transport library's scheduler (not served): its backends by name and its guard. */
package scheduling;

import java.util.Map;
import java.util.logging.Logger;

import backend.TransportBackend;
import guard.SynchronizationGuard;

public final class EventDispatcher {
    public static final Logger LOGGER = Logger.getLogger(EventDispatcher.class.getName());

    public final Map<String, TransportBackend> backendRegistry;
    public final SynchronizationGuard guard;

    public EventDispatcher(Map<String, TransportBackend> backendRegistry, SynchronizationGuard guard) {
        this.backendRegistry = backendRegistry;
        this.guard = guard;
    }
}
