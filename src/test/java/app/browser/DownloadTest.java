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
    static final String PORTAL = "https://uni.portal.example/", PAGE = PORTAL + "page", PDF = "application/pdf", API = "https://api.company.example/";
    final List<String> hits = new Vector<>();
    static boolean routed;
    HttpServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        System.setProperty("dl.port", "" + server.getAddress().getPort());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", PDF);
        if (routed) return;
        routed = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("dl.port"), url.getFile()).openConnection();
                }
            });
        } catch (Error ignored) {
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        Headers headers = exchange.getResponseHeaders();
        hits.add(path + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
        boolean redirect = path.matches("/[rx]");
        headers.add("Location", path.equals("/r") ? API + "f?q=1" : "https://evil.example/f");
        headers.add("Content-Type", PDF + "; charset=x");
        headers.add("Content-Disposition", "attachment; filename=\"a:b.pdf\"");
        exchange.sendResponseHeaders(redirect ? 302 : path.equals("/e") ? 500 : 200, redirect ? -1 : 5);
        if (!redirect) exchange.getResponseBody().write("hello".getBytes());
        exchange.close();
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(ACTION_VIEW, Uri.parse(PAGE))).setup();
        activity = controller.get();
    }

    void download(String url, long length) {
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "UA/1", null, PDF, length);
    }

    void settle() throws Exception {
        activity.fileExporter.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    Intent pick() throws Exception {
        settle();
        var request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, request.requestCode);
        return request.intent;
    }

    int temps() {
        return activity.getCacheDir().list((d, n) -> n.startsWith("uni-export-")).length;
    }

    AlertDialog ended(boolean dialog) {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        assertEquals(asList(null, 0, dialog), asList(activity.fileExporter.pending, temps(), shown != null));
        return shown;
    }

    String opened() {
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void savesToPickedUri() throws Exception {
        start();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(PORTAL, "sid=1");
        cookies.setCookie(API, "k=2");
        download(PORTAL + "r", -1);
        var picker = pick();
        assertEquals(asList(ACTION_CREATE_DOCUMENT, PDF, "a_b.pdf", 1), asList(picker.getAction(), picker.getType(), picker.getStringExtra(EXTRA_TITLE), temps()));
        Uri uri = Uri.parse("content://other/d");
        var out = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, out);
        activity.onActivityResult(102, RESULT_OK, new Intent().setData(uri));
        settle();
        assertEquals("hello", out.toString());
        assertEquals(activity.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        ended(false);
        assertEquals(asList("/r sid=1 UA/1", "/f?q=1 k=2 UA/1"), hits);
    }

    @Test
    public void refusalsEndExport() throws Exception {
        start();
        BrowsingTest.installBrowser(activity);
        activity.webView.loadUrl("https://evil.example/");
        download(PORTAL + "f", -1);
        assertNull(ShadowToast.getLatestToast());
        activity.webView.loadUrl(PAGE);
        Intent failed = new Intent().setData(Uri.parse("content://other/d"));
        shadowOf(activity.getContentResolver()).registerOutputStream(failed.getData(), new ByteArrayOutputStream() {
            public void close() throws IOException {
                throw new IOException();
            }
        });
        for (Intent result : asList(null, new Intent().setData(Uri.parse("content://" + activity.getPackageName() + ".files/x")), failed)) {
            download(PORTAL + "f", -1);
            download(PORTAL + "f", -1);
            assertEquals(activity.getString(R.string.download_already_pending), ShadowToast.getTextOfLatestToast());
            pick();
            activity.onActivityResult(102, result == null ? RESULT_CANCELED : RESULT_OK, result);
            settle();
            ended(result == failed);
        }
        for (String url : asList(PORTAL + "e", PORTAL + "x", PORTAL, "ftp://o/f")) {
            download(url, url == PORTAL ? MAX_BYTES + 1 : -1);
            settle();
            ended(true);
        }
        download("https://o.example/f", -1);
        assertEquals("https://o.example/f", opened());
        download(PORTAL + "e", -1);
        settle();
        ended(true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PAGE, opened());
    }

    @Test
    public void tempFilesAndRelease() throws Exception {
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir(), old = new File(cacheDir, "uni-export-1"), now = new File(cacheDir, "uni-export-2"),
                other = new File(cacheDir, "x");
        for (File file : asList(old, now, other)) assertTrue(file.createNewFile() && file.setLastModified(System.currentTimeMillis() - (file == now ? 3600000 : 90000000)));
        start();
        assertEquals(asList(false, true, true), asList(old.exists(), now.exists(), other.exists()));
        download(PORTAL + "f", -1);
        pick();
        var exporter = activity.fileExporter;
        var tempFile = exporter.pending.tempFile;
        assertTrue(tempFile.exists());
        controller.destroy();
        assertTrue(exporter.cancelled && exporter.executor.isShutdown() && !tempFile.exists() && exporter.pending == null);
    }

    @Test
    public void namesAndTypes() {
        String longName = "x".repeat(120), bounded = longName.substring(4) + ".pdf", octet = "application/octet-stream";
        assertEquals(asList("download", "c.txt", "a_b_______.pdf", "x", "download", bounded),
                Stream.of(null, "../a/b\\c.txt", "a:b*?\"<>|\u0001.pdf", " .x. ", " ...", longName + "xx.pdf").map(FileUtils::sanitizeFileName).toList());
        assertEquals(asList("text/html", octet, octet, octet, octet), Stream.of("Text/HTML; q=1", null, " ", "text", "a/b/c").map(FileUtils::normalizeMimeType).toList());
        assertEquals(asList("doc.pdf", "doc.pdf", "doc.txt", bounded), Stream.of("doc", "doc.bin", "doc.txt", longName).map(n -> resolveFileName(n, PDF)).toList());
        assertEquals("doc", resolveFileName("doc", "x/unknown"));
    }
}
