// Tests WebMessageHandler's state, preferences, flow and provider factory parts.
package webview.support

import android.webkit.WebView
import flowcore.DataCollector
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy.getInvocationHandler
import kotlinx.coroutines.runBlocking
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import preferences.*
import store.*

@RunWith(RobolectricTestRunner::class)
class HandlerPartsTest {
    @Test
    fun mergeState() {
        val h = WebMessageHandler(5)
        assertSame(IdleState.instance, h.currentState())
        val s = listOf(PendingState(), RankedState(2), RankedState(2), RankedState(3), ClosedState(), PendingState())
        listOf(0, 1, 1, 3, 4, 4).forEachIndexed { i, w -> h.mergeState(s[i]); assertSame(s[w], h.currentState()) }
        assertNull(WebMessageHandler(flow.StateRef(null)).currentState())
        assertEquals("a|T|b|*", WebMessageHandler.buildTokenKey("a", "b"))
    }

    @Test
    fun setPreferences() = runBlocking {
        val h = WebMessageHandler(MemoryStore(PreferencesState(linkedMapOf("b" to 1, "a" to 2), true)))
        val r = h.setPreferences { it.asMap()["c"] = 3 }
        assertEquals(listOf("b", "a", "c"), r.asMap().keys.toList())
        assertThrows(UnsupportedOperationException::class.java) { r.asMap()["d"] = 4 }
        h.getData().collect { assertSame(r, it) }
    }

    @Test
    fun collect() {
        var got: Any? = null
        var k: DataCollector? = null
        runBlocking {
            val ctx = coroutineContext
            WebMessageHandler { c: DataCollector -> k = c; assertSame(ctx, c.collectContext); c.emit(1) }.collect { got = it }
            assertThrows(IllegalStateException::class.java) { runBlocking { k!!.emit(2) } }
            assertThrows(Error::class.java) { runBlocking { WebMessageHandler { c: DataCollector -> k = c; throw Error() }.collect {} } }
        }
        assertEquals(1, got)
        assertThrows(IllegalStateException::class.java) { runBlocking { k!!.emit(2) } }
    }

    @Test
    fun providerFactory() {
        val v = WebView(getApplication())
        val p = InvocationHandler { _, _, _ -> null }
        val h = WebMessageHandler(object : WebViewProviderFactoryBoundaryInterface {
            override fun createWebView(w: WebView) = p.also { assertSame(v, w) }
            override fun getSupportedFeatures() = arrayOf("X")
            override fun getStatics() = p
        })
        assertSame(p, getInvocationHandler(h.createWebView(v)))
        assertSame(p, getInvocationHandler(h.statics))
        assertArrayEquals(arrayOf("X"), h.features)
        assertArrayEquals(arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"), h.supportedFeatures)
    }
}
