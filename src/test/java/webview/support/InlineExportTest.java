// Tests issue 7: inline blob export from MainActivity over the PillarsFileExport message listener.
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
    private static final String O = "https://uni.portal.example", B = "kind:'begin',size:5", C0 = "kind:'chunk',index:0,data:'aGVs'";
    private ActivityController<MainActivity> c;
    private MainActivity a;
    private ExportSession s;

    @Before
    public void setUp() {
        c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        a = c.get();
    }

    private ExportSession start() {
        assertTrue(MainActivity.shouldOverrideUrl(a, "blob:" + O + "/some-id"));
        return s = a.fileExporter.pending;
    }

    private List<String> post(String origin, boolean main, String json) {
        return WebViewHost.INSTANCE.postMessage(a.webView, "PillarsFileExport", origin, main, json);
    }

    private List<String> p(String body) {
        return post(O, true, "{token:'" + s.token + "'," + body + "}");
    }

    private String ack(String v) {
        return "{\"token\":\"" + s.token + "\",\"ack\":" + v + "}";
    }

    private static String data(int n) {
        return "kind:'chunk',index:0,data:'" + java.util.Base64.getEncoder().encodeToString(new byte[n]) + "'";
    }

    @Test
    public void exportsBlobToPickedDocument() throws Exception {
        assertTrue(start().inline);
        assertEquals(List.of(ack("-1")), p("kind:'begin',size:5,name:'../re:port.pdf',mime:'Application/PDF; q=1'"));
        File f = s.tempFile;
        assertEquals(List.of(ack("0")), p(C0));
        assertEquals(List.of(ack("1")), p("kind:'chunk',index:1,data:'bG8='"));
        assertEquals(List.of(ack("\"done\"")), p("kind:'end'"));
        shadowOf(getMainLooper()).idle();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(102, r.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, r.intent.getAction());
        assertEquals("application/pdf", r.intent.getType());
        assertEquals("re_port.pdf", r.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri uri = Uri.parse("content://other.app/doc");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(uri, out);
        a.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(uri));
        a.fileExporter.executor.submit(() -> { }).get();
        shadowOf(getMainLooper()).idle();
        assertEquals("hello", out.toString());
        assertFalse(f.exists());
        assertNull(a.fileExporter.pending);
    }

    @Test
    public void brokenProtocolAbortsSession() {
        String[][] cases = {
                {B, C0 + ",pad:'" + "x".repeat(69632) + "'"}, {B, B},
                {"kind:'begin',size:-1"}, {"kind:'begin',size:52428801"},
                {B, "kind:'chunk',index:0,data:'aG$Vs'"}, {B, "kind:'chunk',index:1,data:'aGVs'"},
                {B, "kind:'chunk',index:0,data:''"}, {"kind:'begin',size:60000", data(49153)},
                {B, C0, "kind:'chunk',index:1,data:'aGVs'"}, {B, C0, "kind:'end'"}, {B, "kind:'error'"}};
        for (String[] msgs : cases) {
            start();
            for (int i = 0; i < msgs.length - 1; i++) assertEquals(1, p(msgs[i]).size());
            File f = s.tempFile;
            assertEquals(msgs[msgs.length - 1], List.of(), p(msgs[msgs.length - 1]));
            assertNull(msgs[0], a.fileExporter.pending);
            assertTrue(f == null || !f.exists());
        }
    }

    @Test
    public void foreignMessagesAreIgnored() {
        ExportSession other = new ExportSession(false, O, "f", "text/plain");
        a.fileExporter.pending = s = other;
        assertEquals(List.of(), p(B));
        assertEquals(-1, other.totalSize);
        a.fileExporter.pending = null;
        start();
        p(B);
        assertEquals(List.of(), post(O, true, "{token:'x'," + C0 + "}"));
        assertEquals(List.of(), post(O, false, "{token:'" + s.token + "'," + C0 + "}"));
        assertNull(post("https://evil.example", true, "{token:'" + s.token + "'," + C0 + "}"));
        assertSame(s, a.fileExporter.pending);
        assertEquals(List.of(ack("0")), p(C0));
    }

    @Test
    public void watchdogAbortsAndReleaseRemovesListener() {
        start();
        p(B);
        File f = s.tempFile;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertSame(s, a.fileExporter.pending);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(a.fileExporter.pending);
        assertFalse(f.exists());
        android.webkit.WebView w = a.webView;
        c.pause().stop().destroy();
        assertNull(WebViewHost.INSTANCE.postMessage(w, "PillarsFileExport", O, true, "{}"));
    }
}
