// Tests MainActivity's downloads, from the listener to the saved file.
package app.browser;

import static android.app.Activity.*;
import static android.content.Intent.*;
import static app.browser.FileExporter.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import com.sun.net.httpserver.*;
import com.zaldevia.university.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.stream.Stream;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final String U = "https://uni.portal.example/", PAGE = U + "page", PDF = "application/pdf", API = "https://api.company.example/";
    final List<String> hits = new Vector<>();
    static boolean routed;
    HttpServer server;
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before
    public void up() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        System.setProperty("dl.port", "" + server.getAddress().getPort());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", PDF);
        if (routed) return;
        routed = true;
        try {
            URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("dl.port"), u.getFile()).openConnection();
                }
            });
        } catch (Error ignored) {
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    void serve(HttpExchange x) throws IOException {
        String p = x.getRequestURI().toString();
        Headers h = x.getResponseHeaders();
        hits.add(p + " " + x.getRequestHeaders().getFirst("Cookie") + " " + x.getRequestHeaders().getFirst("User-Agent"));
        boolean r = p.matches("/[rx]");
        h.add("Location", p.equals("/r") ? API + "f?q=1" : "https://evil.example/f");
        h.add("Content-Type", PDF + "; charset=x");
        h.add("Content-Disposition", "attachment; filename=\"a:b.pdf\"");
        x.sendResponseHeaders(r ? 302 : p.equals("/e") ? 500 : 200, r ? -1 : 5);
        if (!r) x.getResponseBody().write("hello".getBytes());
        x.close();
    }

    void start() {
        c = Robolectric.buildActivity(MainActivity.class, new Intent(ACTION_VIEW, Uri.parse(PAGE))).setup();
        a = c.get();
    }

    void dl(String u, long n) {
        shadowOf(a.webView).getDownloadListener().onDownloadStart(u, "UA/1", null, PDF, n);
    }

    void settle() throws Exception {
        a.fileExporter.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    Intent pick() throws Exception {
        settle();
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(102, r.requestCode);
        return r.intent;
    }

    int temps() {
        return a.getCacheDir().list((d, n) -> n.startsWith("uni-export-")).length;
    }

    AlertDialog ended(boolean dialog) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        assertEquals(asList(null, 0, dialog), asList(a.fileExporter.pending, temps(), d != null));
        return d;
    }

    String opened() {
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    @Test
    public void savesToPickedUri() throws Exception {
        start();
        CookieManager m = CookieManager.getInstance();
        m.setCookie(U, "sid=1");
        m.setCookie(API, "k=2");
        dl(U + "r", -1);
        var p = pick();
        assertEquals(asList(ACTION_CREATE_DOCUMENT, PDF, "a_b.pdf", 1), asList(p.getAction(), p.getType(), p.getStringExtra(EXTRA_TITLE), temps()));
        Uri uri = Uri.parse("content://other/d");
        var out = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(uri, out);
        a.onActivityResult(102, RESULT_OK, new Intent().setData(uri));
        settle();
        assertEquals("hello", out.toString());
        assertEquals(a.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        ended(false);
        assertEquals(asList("/r sid=1 UA/1", "/f?q=1 k=2 UA/1"), hits);
    }

    @Test
    public void refusalsEndExport() throws Exception {
        start();
        ComponentName b = new ComponentName("b", "b.B");
        var pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(b).exported = true;
        IntentFilter f = new IntentFilter(ACTION_MAIN), v = new IntentFilter(ACTION_VIEW);
        f.addCategory(CATEGORY_APP_BROWSER);
        v.addCategory(CATEGORY_BROWSABLE);
        v.addCategory(CATEGORY_DEFAULT);
        v.addDataScheme("https");
        pm.addIntentFilterForActivity(b, f);
        pm.addIntentFilterForActivity(b, v);
        a.webView.loadUrl("https://evil.example/");
        dl(U + "f", -1);
        assertNull(ShadowToast.getLatestToast());
        a.webView.loadUrl(PAGE);
        for (Intent r : asList(null, new Intent().setData(Uri.parse("content://" + a.getPackageName() + ".files/x")))) {
            dl(U + "f", -1);
            dl(U + "f", -1);
            assertEquals(a.getString(R.string.download_already_pending), ShadowToast.getTextOfLatestToast());
            pick();
            a.onActivityResult(102, r == null ? RESULT_CANCELED : RESULT_OK, r);
            ended(false);
        }
        for (String u : asList(U + "e", U + "x", U, "ftp://o/f")) {
            dl(u, u == U ? MAX_BYTES + 1 : -1);
            settle();
            ended(true);
        }
        dl("https://o.example/f", -1);
        assertEquals("https://o.example/f", opened());
        dl(U + "e", -1);
        settle();
        ended(true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PAGE, opened());
    }

    @Test
    public void tempFilesAndRelease() throws Exception {
        File d = RuntimeEnvironment.getApplication().getCacheDir(), old = new File(d, "uni-export-1"), now = new File(d, "uni-export-2"), x = new File(d, "x");
        for (File f : asList(old, now, x)) assertTrue(f.createNewFile() && f.setLastModified(System.currentTimeMillis() - (f == now ? 3600000 : 90000000)));
        start();
        assertEquals(asList(false, true, true), asList(old.exists(), now.exists(), x.exists()));
        dl(U + "f", -1);
        pick();
        var e = a.fileExporter;
        var t = e.pending.tempFile;
        assertTrue(t.exists());
        c.destroy();
        assertTrue(e.cancelled && e.executor.isShutdown() && !t.exists() && e.pending == null);
    }

    @Test
    public void namesAndTypes() {
        String x = "x".repeat(120), y = x.substring(4) + ".pdf", o = "application/octet-stream";
        assertEquals(asList("download", "c.txt", "a_b_______.pdf", "x", "download", y),
                Stream.of(null, "../a/b\\c.txt", "a:b*?\"<>|\u0001.pdf", " .x. ", " ...", x + "xx.pdf").map(FileUtils::sanitizeFileName).toList());
        assertEquals(asList("text/html", o, o, o, o), Stream.of("Text/HTML; q=1", null, " ", "text", "a/b/c").map(FileUtils::normalizeMimeType).toList());
        assertEquals(asList("doc.pdf", "doc.pdf", "doc.txt", y), Stream.of("doc", "doc.bin", "doc.txt", x).map(n -> resolveFileName(n, PDF)).toList());
        assertEquals("doc", resolveFileName("doc", "x/unknown"));
    }
}
