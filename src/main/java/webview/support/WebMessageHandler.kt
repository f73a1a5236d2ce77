/*
 * Exposes one untyped delegate through several unrelated interfaces, and each method casts that
 * delegate to the single type it needs, so only the methods that match the constructor's delegate
 * run without a ClassCastException. The constructors pick the delegate: a state reference or a
 * counter chosen by kind, a preferences file that is cleared once after a restore, a collecting
 * block, or any object passed in directly. The longest path is onPostMessage. It turns a web
 * message into a payload and, for main-frame strings from the export session's origin, runs a
 * begin/chunk/end transfer that writes chunks to a temp file and acknowledges each step through
 * the reply proxy. Any broken rule in that transfer aborts the session.
 */
package webview.support

import adapter.ListenerAdapter
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.IBinder
import android.os.Parcel
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import app.browser.FileExporter
import app.browser.UrlUtils
import binder.ServiceProxy
import boundary.ProxyCast
import bridge.ClientCall
import bridge.MessagePayload
import common.ComponentSingleton
import files.FileLocator
import flow.DataProvider
import flow.DataSink
import flow.StateRef
import flowcore.DataCollector
import flowcore.Sentinel
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.json.JSONObject
import parcel.ParcelablePayload
import peer.PeerHandler
import preferences.PreferencesState
import store.ClosedState
import store.ConnectionState
import store.IdleState
import store.PendingState
import store.ProviderDelegate
import store.RankedState
import tasks.CompletionCallback
import util.BinderProvider
import util.BinderRef
import util.FileUtils
import webfeature.FeatureCheck
import webkit.FeatureFlags
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.InvocationHandler
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext

/**
 * The constructor parameter is the only state; it is never reassigned, so every call sees the
 * delegate chosen at construction.
 */
class WebMessageHandler(
    val delegate: Any?
) : WebMessageListenerBoundaryInterface, ClientCall, DataProvider, ProviderDelegate, ProviderFactory {

    /**
     * Kind 5 starts with a state reference holding the idle state, which currentState and
     * mergeState read; any other kind stores a zero counter, which no method here uses.
     */
    constructor(kind: Int) : this(
        when (kind) {
            5 -> StateRef(IdleState.instance)
            else -> AtomicInteger(0)
        }
    )

    /**
     * Opens the preferences in private mode (0), then uses a marker file to detect the first
     * construction after a restore.
     */
    constructor(context: Context) : this(
        context.getSharedPreferences(
            "com.google.android.gms.appid",
            Context.MODE_PRIVATE
        )
    ) {
        // The marker sits in the no-backup directory, so it is absent after a restore even when
        // backed-up preferences came back; a missing marker plus non-empty preferences is treated
        // as restored data.
        val legacyFile =
            File(FileLocator.noBackupDir(context), "com.google.android.gms.appid-no-backup")
        if (!legacyFile.exists()) {
            try {
                // createNewFile returns false when the marker already exists by then, so only the
                // caller that creates it runs the clear check.
                if (legacyFile.createNewFile()) {
                    // Reading and clearing happen under the instance lock, and commit writes
                    // synchronously before the constructor returns.
                    val empty = synchronized(this) {
                        (delegate as SharedPreferences).all.isEmpty()
                    }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state")
                        synchronized(this) {
                            (delegate as SharedPreferences).edit().clear().commit()
                        }
                    }
                }
            } catch (e: IOException) {
                // A failed marker creation is only logged at debug level (3) and leaves the
                // preferences untouched, so the next construction tries again.
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d(
                        "FirebaseMessaging",
                        "Error creating file in no backup dir: " + e.message
                    )
                }
            }
        }
    }

    /**
     * Stores the block as the delegate so collect can invoke it later; nothing runs at
     * construction.
     */
    constructor(block: suspend (DataCollector) -> Unit) : this(block as Any?)

    /**
     * Delegates to the wrapped store and marks each transformed result frozen before it is stored;
     * when setPreferences runs on this handler, its unfrozen copy is frozen here once
     * updateMutable returns.
     */
    override suspend fun updateData(transform: suspend (PreferencesState) -> PreferencesState): PreferencesState {
        return (delegate as ProviderDelegate).updateData { preferences ->
            val transformed = transform(preferences)
            // Freeze the result so it can no longer be modified.
            (transformed.frozenFlag.value as AtomicBoolean).set(true)
            transformed
        }
    }

    /**
     * Sends the wrapped payload to the remote service as a one-way binder transaction (code 1,
     * flag 1), then completes the callback with null.
     */
    override fun accept(client: Any?, completion: Any?) {
        val callback = completion as CompletionCallback
        val service: ServiceProxy = (client as BinderProvider).getService() as BinderRef
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.descriptor)
        val payload = delegate as ParcelablePayload
        // The 1 before the payload marks a non-null parcelable in the usual parcel layout.
        parcel.writeInt(1)
        payload.writeToParcel(parcel, 0)
        try {
            service.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled even when transact throws; in that case the callback is never
            // completed.
            parcel.recycle()
        }
        callback.setResult(null)
    }

    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface {
        // Forwards to the wrapped factory and casts the result to the boundary interface, as
        // getStatics does.
        return ProxyCast.castTo(
            WebViewProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(view)
        ) as WebViewProviderBoundaryInterface
    }

    override fun getFeatures(): Array<String> {
        // Reports the wrapped factory's list, while getSupportedFeatures returns a fixed pair.
        return (delegate as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    override suspend fun collect(collector: DataSink) {
        // Wraps the downstream sink with the caller's coroutine context and runs the stored block
        // with it; release runs even if the block throws or is cancelled.
        val safeCollector = DataCollector(collector, coroutineContext)
        try {
            (delegate as suspend (DataCollector) -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.release()
        }
    }

    fun currentState(): ConnectionState? {
        val stateRef = delegate as StateRef
        val nullMarker = Sentinel.NULL
        val value = StateRef.stateUpdater.get(stateRef)
        // The sentinel stands for a stored null, so it maps back to null here.
        return (if (value === nullMarker) null else value) as ConnectionState?
    }

    override fun getData(): DataProvider {
        return (delegate as ProviderDelegate).getData()
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return ProxyCast.castTo(
            StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface
    }

    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    /**
     * Atomically replaces the current state with [newState], unless the current state is closed
     * or is ranked at least as high as [newState].
     */
    fun mergeState(newState: ConnectionState) {
        // Compare-and-set loop: read the state, compute its successor, and retry if another thread
        // changed the state in between. For example, if the current state is ranked 2, a new state
        // of rank 3 replaces it, while a new state of rank 2 keeps the current one. A null current
        // state matches no branch and throws.
        do {
            val stateRef = delegate as StateRef
            val nullMarker = Sentinel.NULL
            val value = StateRef.stateUpdater.get(stateRef)
            val current = (if (value === nullMarker) null else value) as ConnectionState?
            val next: ConnectionState = when {
                current is PendingState || current == IdleState.instance -> newState
                current is RankedState -> if (newState.rank > current.rank) newState else current
                current is ClosedState -> current
                else -> throw NoWhenBranchMatchedException()
            }
        } while (!stateRef.updateState(current ?: nullMarker, next))
    }

    /**
     * Converts the boundary message and its ports, builds a payload, then runs the export protocol
     * only when the exporter has a live, idle session from the sender's origin.
     */
    override fun onPostMessage(
        view: WebView,
        message: InvocationHandler,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: InvocationHandler
    ) {
        val androidMessage = ProxyCast.castTo(
            WebMessageBoundaryInterface::class.java, message
        ) as WebMessageBoundaryInterface
        val ports = androidMessage.ports
        val androidPorts = arrayOfNulls<ComponentSingleton>(
            ports.size
        )

        // Each boundary port is cast and wrapped separately, so the indices stay aligned with the
        // message's ports.
        for (i in ports.indices) {
            val port = ports[i]
            val portSingleton = ComponentSingleton(9)
            portSingleton.value = ProxyCast.castTo(
                WebMessagePortBoundaryInterface::class.java,
                port
            ) as WebMessagePortBoundaryInterface
            androidPorts[i] = portSingleton
        }

        val transformed: MessagePayload?
        if (FeatureCheck.isSupported()) {
            val androidMessagePayload = ProxyCast.castTo(
                WebMessagePayloadBoundaryInterface::class.java,
                androidMessage.messagePayload
            ) as WebMessagePayloadBoundaryInterface
            transformed = when (androidMessagePayload.type) {
                0 -> {
                    MessagePayload(androidMessagePayload.asString)
                }
                1 -> {
                    MessagePayload(androidMessagePayload.asArrayBuffer)
                }
                else -> {
                    null
                }
            }
        } else {
            transformed = MessagePayload(androidMessage.data)
        }
        if (transformed != null) {
            val androidReplyProxy: IsomorphicObjectBoundaryInterface = ProxyCast.castTo(
                JsReplyProxyBoundaryInterface::class.java,
                replyProxy
            ) as JsReplyProxyBoundaryInterface
            val replyProxyPeer =
                androidReplyProxy.getOrCreatePeer(PeerHandler(2, androidReplyProxy)) as ReplyProxyPeer
            val exporter = (delegate as ListenerAdapter).handler as FileExporter
            // Only string messages from the main frame take part in the file export protocol.
            if (isMainFrame && transformed.type == 0 && transformed.asString() != null) {
                val text = transformed.asString()
                val origin = sourceOrigin.toString()
                if (FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
                    val session = exporter.pending
                    // All conditions must hold: a session exists, is inline and unfinished, the
                    // exporter is not released, the session origin equals the sender's origin,
                    // and the sender shares an origin with the page's current URL. Otherwise the
                    // message is ignored without an abort.
                    if (session != null && session.inline && !session.completed && !exporter.cancelled &&
                        session.pageUrl == UrlUtils.getOrigin(origin) &&
                        UrlUtils.isSameOrigin(origin, exporter.webView.url)
                    ) {
                        // Any message over 69632 characters aborts the session before JSON
                        // parsing.
                        if (text.length > 69632) {
                            exporter.abort(session)
                            return
                        }
                        try {
                            val json = JSONObject(text)
                            // A token mismatch falls through silently, with no abort and no reply.
                            if (session.token == json.optString("token")) {
                                val kind = json.optString("kind")
                                if (kind == "begin") {
                                    // Any size other than -1 counts as already begun, so a second
                                    // begin throws and aborts.
                                    if (session.totalSize != -1L) {
                                        throw IllegalStateException("duplicate begin")
                                    }
                                    val size = json.getLong("size")
                                    session.totalSize = size
                                    // Sizes from 0 to 52428800 bytes inclusive are accepted;
                                    // anything outside that range aborts the session.
                                    if (size < 0L || size > 52428800L) {
                                        throw IllegalArgumentException("size")
                                    }
                                    val name = json.optString("name")
                                    if (name.isNotEmpty()) {
                                        session.fileName = FileUtils.sanitizeFileName(name)
                                    }
                                    val mime = json.optString("mime")
                                    if (mime.isNotEmpty()) {
                                        session.mimeType = FileUtils.normalizeMimeType(mime)
                                    }
                                    // Name resolution runs after both optional fields, so it sees
                                    // the sanitized name and mime type, or their earlier values.
                                    session.fileName = FileExporter.resolveFileName(session.fileName, session.mimeType)
                                    // The temp file goes in the app cache directory with a stream
                                    // opened on it; ack -1 marks the begin step and is distinct
                                    // from every chunk index.
                                    session.tempFile = File.createTempFile("uni-export-", ".tmp", exporter.activity.cacheDir)
                                    session.output = FileOutputStream(session.tempFile)
                                    replyProxyPeer.postMessage(
                                        JSONObject().put("token", session.token).put("ack", -1).toString()
                                    )
                                    return
                                }
                                if (kind == "chunk") {
                                    val data = json.getString("data")
                                    // Only standard base64 characters with at most two trailing
                                    // '=' pass; flag 2 (NO_WRAP) then decodes without line breaks.
                                    // An empty string passes here but fails the length check
                                    // below.
                                    if (!data.matches(Regex("[A-Za-z0-9+/]*={0,2}"))) {
                                        throw IllegalArgumentException("base64")
                                    }
                                    val bytes = Base64.decode(data, Base64.NO_WRAP)
                                    val index = json.getInt("index")
                                    val output: OutputStream? = session.output
                                    if (output != null) {
                                        val size = session.totalSize
                                        val received = session.bytesWritten
                                        val nextIndex = session.nextIndex
                                        val length = bytes.size
                                        // A chunk is written only when the session counters are
                                        // consistent, the chunk carries the next expected index,
                                        // it decodes to 1 to 49152 bytes, and it does not overrun
                                        // the declared size. For example, with size 100000 and
                                        // 98304 bytes received, a 1696-byte chunk fits, but a
                                        // 1697-byte chunk aborts the session.
                                        if (size >= 0L && size <= 52428800L && received >= 0L && received <= size &&
                                            nextIndex >= 0 && index == nextIndex && length > 0 && length <= 49152 &&
                                            received + length <= size
                                        ) {
                                            // The counters change only after a successful write,
                                            // and the ack echoes the chunk index.
                                            output.write(bytes)
                                            session.bytesWritten += bytes.size.toLong()
                                            session.nextIndex++
                                            replyProxyPeer.postMessage(
                                                JSONObject().put("token", session.token).put("ack", index).toString()
                                            )
                                            return
                                        }
                                    }
                                    // A missing stream or any failed bound throws, and the catch
                                    // turns that into an abort.
                                    throw IllegalArgumentException("chunk")
                                }
                                if (kind != "end") {
                                    // Any kind other than begin, chunk or end aborts the session.
                                    throw IllegalArgumentException("message")
                                }
                                val output: OutputStream? = session.output
                                // End needs an open stream and exactly the declared byte count;
                                // for example, 0 declared and 0 received completes an empty file.
                                if (output == null || session.bytesWritten != session.totalSize) {
                                    throw IllegalStateException("incomplete")
                                }
                                // The stream is closed and cleared before the done ack, so later
                                // chunks fail the stream check, and the finished flag blocks
                                // further messages.
                                output.close()
                                session.output = null
                                session.completed = true
                                replyProxyPeer.postMessage(
                                    JSONObject().put("token", session.token).put("ack", "done").toString()
                                )
                                exporter.complete(session)
                                return
                            }
                        } catch (e: Exception) {
                            // Any exception from parsing, validation or file I/O aborts the
                            // session, and no error reply is posted.
                            exporter.abort(session)
                        }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun buildTokenKey(subtype: String, scope: String): String {
            // Joins subtype and scope with fixed separators; for example, subtype a and scope b
            // give a|T|b|*. Neither part is escaped, so a '|' inside either one is kept as is.
            return subtype + "|T|" + scope + "|*"
        }
    }
}
