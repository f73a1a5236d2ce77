// Tests the inline blob export from MainActivity over the PillarsFileExport message listener.
package webview.support;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import app.browser.ExportSession;
import com.zaldevia.university.MainActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import webcompat.WebViewHost;

@RunWith(RobolectricTestRunner.class)
public class InlineExportTest {
    /**
     * BEGIN declares a five-byte total, and FIRST_CHUNK is chunk index 0.
     */
    private static final String ORIGIN = "https://uni.portal.example", BEGIN = "kind:'begin',size:5", FIRST_CHUNK = "kind:'chunk',index:0,data:'aGVs'";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ExportSession session;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
    }

    /**
     * A blob: URL on the portal origin is consumed by shouldOverrideUrl and leaves a pending
     * session, which is kept in session for the helpers below.
     */
    private ExportSession start() {
        assertTrue(MainActivity.shouldOverrideUrl(activity, "blob:" + ORIGIN + "/some-id"));
        return session = activity.fileExporter.pending;
    }

    /**
     * Delivers json to the PillarsFileExport listener as if posted from origin, in the main frame
     * or not. It returns the replies, or null when the listener refuses the message.
     */
    private List<String> post(String origin, boolean main, String json) {
        return WebViewHost.INSTANCE.postMessage(activity.webView, "PillarsFileExport", origin, main, json);
    }

    /**
     * Wraps body with the session token and posts it from the portal's main frame. The keys are
     * bare and the strings single-quoted, yet the tests expect acks, so the listener accepts this
     * form.
     */
    private List<String> send(String body) {
        return post(ORIGIN, true, "{token:'" + session.token + "'," + body + "}");
    }

    /**
     * Expected reply: strict JSON holding the token and the ack value.
     */
    private String ack(String value) {
        return "{\"token\":\"" + session.token + "\",\"ack\":" + value + "}";
    }

    /**
     * One index-0 chunk carrying length zero bytes in Base64; data(49153) is 65540 characters.
     */
    private static String data(int length) {
        return "kind:'chunk',index:0,data:'" + java.util.Base64.getEncoder().encodeToString(new byte[length]) + "'";
    }

    @Test
    public void exportsBlobToPickedDocument() throws Exception {
        // Acks run -1 for begin, the chunk index for each chunk and "done" for end. The picker
        // later shows the name reduced to its last path part with ':' replaced, "re_port.pdf". The
        // MIME type is lower-cased with its parameters dropped.
        assertTrue(start().inline);
        assertEquals(List.of(ack("-1")), send("kind:'begin',size:5,name:'../re:port.pdf',mime:'Application/PDF; q=1'"));
        File tempFile = session.tempFile;
        assertEquals(List.of(ack("0")), send(FIRST_CHUNK));
        assertEquals(List.of(ack("1")), send("kind:'chunk',index:1,data:'bG8='"));
        assertEquals(List.of(ack("\"done\"")), send("kind:'end'"));
        // Running the main looper lets the activity start the CREATE_DOCUMENT picker with code
        // 102.
        shadowOf(getMainLooper()).idle();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, picker.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("application/pdf", picker.intent.getType());
        assertEquals("re_port.pdf", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri uri = Uri.parse("content://other.app/doc");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures whatever the exporter writes to the chosen document.
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, out);
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(uri));
        // The test waits on an empty task on the exporter's executor and then runs the main
        // looper. It relies on the copy having finished and its completion having been posted by
        // then.
        activity.fileExporter.executor.submit(() -> { }).get();
        shadowOf(getMainLooper()).idle();
        assertEquals("hello", out.toString());
        assertFalse(tempFile.exists());
        assertNull(activity.fileExporter.pending);
    }

    @Test
    public void brokenProtocolAbortsSession() {
        // Each row is a message sequence. Every message but the last must get one reply, and the
        // last must get none and end the session. The rows cover an oversized message, a second
        // begin, sizes of -1 and 52428801, a non-Base64 '$', an out-of-order index and empty data.
        // They also cover a 49153-byte chunk under a 60000 total, two 3-byte chunks exceeding 5,
        // an early end and a page-side error.
        String[][] cases = {
                {BEGIN, FIRST_CHUNK + ",pad:'" + "x".repeat(69632) + "'"}, {BEGIN, BEGIN},
                {"kind:'begin',size:-1"}, {"kind:'begin',size:52428801"},
                {BEGIN, "kind:'chunk',index:0,data:'aG$Vs'"}, {BEGIN, "kind:'chunk',index:1,data:'aGVs'"},
                {BEGIN, "kind:'chunk',index:0,data:''"}, {"kind:'begin',size:60000", data(49153)},
                {BEGIN, FIRST_CHUNK, "kind:'chunk',index:1,data:'aGVs'"}, {BEGIN, FIRST_CHUNK, "kind:'end'"}, {BEGIN, "kind:'error'"}};
        for (String[] messages : cases) {
            start();
            // The message text serves as the assertion label, so a failure names its row.
            for (int i = 0; i < messages.length - 1; i++) assertEquals(1, send(messages[i]).size());
            File tempFile = session.tempFile;
            assertEquals(messages[messages.length - 1], List.of(), send(messages[messages.length - 1]));
            assertNull(messages[0], activity.fileExporter.pending);
            // The temp file is null when the abort comes before begin succeeds, as with the
            // negative size.
            assertTrue(tempFile == null || !tempFile.exists());
        }
    }

    @Test
    public void foreignMessagesAreIgnored() {
        // A non-inline session installed directly as pending ignores a begin carrying its token:
        // there is no reply, and totalSize stays -1.
        ExportSession other = new ExportSession(false, ORIGIN, "f", "text/plain");
        activity.fileExporter.pending = session = other;
        assertEquals(List.of(), send(BEGIN));
        assertEquals(-1, other.totalSize);
        activity.fileExporter.pending = null;
        start();
        send(BEGIN);
        // A wrong token and a sub-frame sender each get an empty reply. Another origin gets null,
        // refused before any reply list exists. The session survives, and the next valid chunk is
        // still acked as index 0.
        assertEquals(List.of(), post(ORIGIN, true, "{token:'x'," + FIRST_CHUNK + "}"));
        assertEquals(List.of(), post(ORIGIN, false, "{token:'" + session.token + "'," + FIRST_CHUNK + "}"));
        assertNull(post("https://evil.example", true, "{token:'" + session.token + "'," + FIRST_CHUNK + "}"));
        assertSame(session, activity.fileExporter.pending);
        assertEquals(List.of(ack("0")), send(FIRST_CHUNK));
    }

    @Test
    public void watchdogAbortsAndReleaseRemovesListener() {
        start();
        send(BEGIN);
        File tempFile = session.tempFile;
        // The session survives 119 seconds of idling and is aborted at 120, with its temp file
        // deleted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertSame(session, activity.fileExporter.pending);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.fileExporter.pending);
        assertFalse(tempFile.exists());
        android.webkit.WebView webView = activity.webView;
        // After destroy, the listener no longer answers for that WebView, so posting returns null.
        controller.pause().stop().destroy();
        assertNull(WebViewHost.INSTANCE.postMessage(webView, "PillarsFileExport", ORIGIN, true, "{}"));
    }
}
