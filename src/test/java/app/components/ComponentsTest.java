// Tests the component factories and BackgroundTask's event scheduling (kind 2).
package app.components;

import static org.junit.Assert.*;
import app.browser.BackgroundTask;
import com.google.firebase.annotations.concurrent.*;
import com.google.firebase.components.*;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.inject.*;
import java.util.*;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import scheduling.EventDispatcher;
import transport.*;
import z0.c_2;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final Map<Object, Object> registered = new HashMap<>();
    private final ComponentContainer container = new ComponentContainer() {
        public <T> Provider<T> getProvider(Qualified<T> type) { return () -> (T) registered.get(type); }
        public <T> Provider<Set<T>> setOfProvider(Qualified<T> type) { return () -> (Set<T>) registered.get(type); }
        public <T> Deferred<T> getDeferred(Qualified<T> type) { return null; }
    };

    @Test
    public void executors() {
        var qualifiers = List.of(Background.class, Blocking.class, Lightweight.class, UiThread.class);
        List<Class<?>> ran = new ArrayList<>();
        for (var qualifier : qualifiers) registered.put(Qualified.qualified(qualifier, Executor.class), (Executor) r -> { ran.add(qualifier); r.run(); });
        for (int i = 0; i < 4; i++)
            ((kotlinx.coroutines.CoroutineDispatcher) new ExecutorFactory(i).create(container)).dispatch(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, () -> {});
        assertEquals(qualifiers, ran);
        registered.clear();
        assertTrue(assertThrows(NullPointerException.class, () -> ExecutorFactory.UI_THREAD.create(container)).getMessage().contains("get(...)"));
    }

    private Object component(int kind) { return new ServiceComponentFactory(kind).create(container); }

    @Test
    public void components() {
        assertSame(ExecutorsRegistrar.a.get(), component(5));
        assertSame(ExecutorsRegistrar.c.get(), component(6));
        assertSame(ExecutorsRegistrar.b.get(), component(7));
        assertSame(com.google.firebase.concurrent.UiExecutor.INSTANCE, component(8));
        String[] variants = {"cct", "legacy", "default"};
        for (int i = 0; i < 3; i++) {
            TransportRegistrar transport = (TransportRegistrar) component(9 + i);
            assertEquals(List.of(container, variants[i]), List.of(transport.container, transport.variant));
        }
        assertSame(container, ((com.google.firebase.installations.FirebaseInstallationsRegistrar) component(12)).container);
        registered.put(Qualified.unqualified(z0.a_2.class), Set.of(new z0.a_2("lib", "1")));
        c_2.d = null;
        z0.b_2 userAgent = (z0.b_2) component(0);
        c_2 registrar = c_2.d;
        registrar.versions.add(new z0.a_2("reg", "2"));
        assertEquals("lib/1 reg/2", userAgent.getUserAgent());
        component(13);
        assertSame(registrar, c_2.d);
        assertEquals(403, new ServiceComponentFactory(14).d(null));
        assertEquals(-1, new ServiceComponentFactory(5).d(null));
    }

    @Test
    public void scheduleEvent() {
        List<String> log = new ArrayList<>();
        EventDispatcher.LOGGER.setFilter(r -> !log.add(r.getMessage()));
        store.EventStore eventStore = new store.EventStore();
        EventDispatcher dispatcher = new EventDispatcher(Map.of("cct", new cct.CctBackend(), "bad", new backend.TransportBackend() {}), eventStore);
        TransportContext[] contexts = {new TransportContext("cct"), new TransportContext("none"), new TransportContext("bad")};
        for (TransportContext context : contexts) new BackgroundTask(dispatcher, context, null, new EventPayload("e", Map.of("a", "1"))).run();
        EventDispatcher.LOGGER.setFilter(null);
        Map<String, String> got = eventStore.events(contexts[0]).get(0).metadata;
        assertEquals(List.of("1", "35"), List.of(got.get("a"), got.get("sdk-version")));
        assertTrue(eventStore.events(contexts[1]).isEmpty() && eventStore.events(contexts[2]).isEmpty());
        assertEquals("Transport backend 'none' is not registered", log.get(0));
        assertTrue(log.get(1).startsWith("Error scheduling event"));
    }
}
