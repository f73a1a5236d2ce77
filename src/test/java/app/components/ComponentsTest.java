// Tests the component factories and BackgroundTask's event scheduling (kind 2).
package app.components;

import static org.junit.Assert.*;
import app.browser.BackgroundTask;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import f0.*;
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
    private final Map<Object, Object> m = new HashMap<>();
    private final t_2 box = new t_2() {
        public Object e(r_2 t) { return m.get(t); }
        public Set<?> f(r_2 t) { return (Set<?>) m.get(t); }
    };

    @Test
    public void executors() {
        Class<?>[] q = {e0.a_2.class, e0.c_2.class, e0.b_2.class, e0.d_2.class};
        List<Class<?>> ran = new ArrayList<>();
        for (Class<?> c : q) m.put(new r_2(c, Executor.class), (Executor) r -> { ran.add(c); r.run(); });
        for (int i = 0; i < 4; i++)
            ((Q0.P_2) new ExecutorFactory(i).c(box)).dispatch(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, () -> {});
        assertEquals(List.of(q), ran);
        m.clear();
        assertTrue(assertThrows(NullPointerException.class, () -> ExecutorFactory.UI_THREAD.c(box)).getMessage().contains("get(...)"));
    }

    private Object c(int i) { return new ServiceComponentFactory(i).c(box); }

    @Test
    public void components() {
        assertSame(ExecutorsRegistrar.a.get(), c(5));
        assertSame(ExecutorsRegistrar.c.get(), c(6));
        assertSame(ExecutorsRegistrar.b.get(), c(7));
        assertSame(g0.k.INSTANCE, c(8));
        String[] v = {"cct", "legacy", "default"};
        for (int i = 0; i < 3; i++) {
            TransportRegistrar t = (TransportRegistrar) c(9 + i);
            assertEquals(List.of(box, v[i]), List.of(t.container, t.variant));
        }
        assertSame(box, ((com.google.firebase.installations.FirebaseInstallationsRegistrar) c(12)).container);
        m.put(r_2.a(z0.a_2.class), Set.of(new z0.a_2("lib", "1")));
        c_2.d = null;
        z0.b_2 ua = (z0.b_2) c(0);
        c_2 d = c_2.d;
        d.versions.add(new z0.a_2("reg", "2"));
        assertEquals("lib/1 reg/2", ua.getUserAgent());
        c(13);
        assertSame(d, c_2.d);
        assertEquals(403, new ServiceComponentFactory(14).d(null));
        assertEquals(-1, new ServiceComponentFactory(5).d(null));
    }

    @Test
    public void scheduleEvent() {
        List<String> log = new ArrayList<>();
        EventDispatcher.LOGGER.setFilter(r -> !log.add(r.getMessage()));
        store.EventStore s = new store.EventStore();
        EventDispatcher d = new EventDispatcher(Map.of("cct", new cct.CctBackend(), "bad", new backend.TransportBackend() {}), s);
        TransportContext[] t = {new TransportContext("cct"), new TransportContext("none"), new TransportContext("bad")};
        for (TransportContext x : t) new BackgroundTask(d, x, null, new EventPayload("e", Map.of("a", "1"))).run();
        EventDispatcher.LOGGER.setFilter(null);
        Map<String, String> got = s.events(t[0]).get(0).metadata;
        assertEquals(List.of("1", "35"), List.of(got.get("a"), got.get("sdk-version")));
        assertTrue(s.events(t[1]).isEmpty() && s.events(t[2]).isEmpty());
        assertEquals("Transport backend 'none' is not registered", log.get(0));
        assertTrue(log.get(1).startsWith("Error scheduling event"));
    }
}
