/* Stand-in for the data transport library's scheduling step (not served): the critical section that keeps an event for its context in the store. */
package callbacks;

import scheduling.EventDispatcher;
import store.EventStore;
import transport.EventPayload;
import transport.TransportContext;

public final class ScheduleTask implements Runnable {
    private final EventDispatcher dispatcher;
    private final TransportContext context;
    private final EventPayload payload;

    public ScheduleTask(EventDispatcher dispatcher, TransportContext context, EventPayload payload) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public void run() {
        ((EventStore) dispatcher.guard).persist(context, payload);
    }
}
