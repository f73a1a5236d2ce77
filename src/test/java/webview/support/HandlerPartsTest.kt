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
        // Starts idle. The winner indices trace the rank rules. Pending replaces idle.
        // RankedState(2) replaces pending. An equal RankedState(2) keeps the first instance.
        // RankedState(3) replaces it. ClosedState wins, and the later PendingState does not
        // displace it.
        val handler = WebMessageHandler(5)
        assertSame(IdleState.instance, handler.currentState())
        val states = listOf(PendingState(), RankedState(2), RankedState(2), RankedState(3), ClosedState(), PendingState())
        listOf(0, 1, 1, 3, 4, 4).forEachIndexed { i, w -> handler.mergeState(states[i]); assertSame(states[w], handler.currentState()) }
        // A handler over a StateRef holding null reports null as its state.
        assertNull(WebMessageHandler(flow.StateRef(null)).currentState())
        // Joins the two parts around fixed T and * segments, so ("a", "b") gives "a|T|b|*".
        assertEquals("a|T|b|*", WebMessageHandler.buildTokenKey("a", "b"))
    }

    @Test
    fun setPreferences() = runBlocking {
        // The store starts with keys b then a. The block edits a mutable map, and the result keeps
        // insertion order b, a, c. Afterwards the returned map is read-only. getData emits that
        // same instance.
        val handler = WebMessageHandler(MemoryStore(PreferencesState(linkedMapOf("b" to 1, "a" to 2), true)))
        val updated = handler.setPreferences { it.asMap()["c"] = 3 }
        assertEquals(listOf("b", "a", "c"), updated.asMap().keys.toList())
        assertThrows(UnsupportedOperationException::class.java) { updated.asMap()["d"] = 4 }
        handler.getData().collect { assertSame(updated, it) }
    }

    @Test
    fun collect() {
        var got: Any? = null
        var collector: DataCollector? = null
        runBlocking {
            val context = coroutineContext
            // The producer's collector carries the caller's coroutine context, and its single emit
            // reaches collect. After collect returns, emit throws IllegalStateException both
            // inside and outside the outer runBlocking. An Error thrown by the producer comes out
            // of collect as an Error.
            WebMessageHandler { c: DataCollector -> collector = c; assertSame(context, c.collectContext); c.emit(1) }.collect { got = it }
            assertThrows(IllegalStateException::class.java) { runBlocking { collector!!.emit(2) } }
            assertThrows(Error::class.java) { runBlocking { WebMessageHandler { c: DataCollector -> collector = c; throw Error() }.collect {} } }
        }
        assertEquals(1, got)
        assertThrows(IllegalStateException::class.java) { runBlocking { collector!!.emit(2) } }
    }

    @Test
    fun providerFactory() {
        // createWebView passes the same WebView to the factory and returns a proxy backed by the
        // factory's handler; statics is wrapped the same way. features returns the factory's
        // array, while supportedFeatures is a fixed pair that ignores "X".
        val webView = WebView(getApplication())
        val provider = InvocationHandler { _, _, _ -> null }
        val handler = WebMessageHandler(object : WebViewProviderFactoryBoundaryInterface {
            override fun createWebView(created: WebView) = provider.also { assertSame(webView, created) }
            override fun getSupportedFeatures() = arrayOf("X")
            override fun getStatics() = provider
        })
        assertSame(provider, getInvocationHandler(handler.createWebView(webView)))
        assertSame(provider, getInvocationHandler(handler.statics))
        assertArrayEquals(arrayOf("X"), handler.features)
        assertArrayEquals(arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"), handler.supportedFeatures)
    }
}
