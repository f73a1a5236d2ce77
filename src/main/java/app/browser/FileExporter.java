/*
 * Coordinates file exports from the WebView, allowing only one at a time through the pending
 * field. handleDownload checks the page and the URL, creates a session, and then either injects a
 * script that streams a same-origin blob over the message listener registered in the constructor,
 * or runs DownloadTask on a single background thread. After that, launchSaveDialog opens the save
 * picker, and BackgroundTask and FinishTask complete the copy. abort and discardSession tear a
 * session down, and release cancels everything permanently.
 */
package app.browser;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.zaldevia.university.MainActivity;
import com.zaldevia.university.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import webview.support.WebMessageHandler;
import adapter.ListenerAdapter;
import util.FileUtils;
import webcompat.WebViewCompat;
import webinternal.WebFeatures;
import webkit.FeatureFlags;

public final class FileExporter {
    /**
     * The limit is 50 × 1024 × 1024 = 52,428,800 bytes; it applies to declared lengths, downloaded
     * bytes and blob sizes in the page script.
     */
    static final long MAX_BYTES = 50L * 1024L * 1024L;

    public final MainActivity activity;
    public final WebView webView;
    public final MainActivity ui;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * This is volatile because DownloadTask reads it from the background thread; a session counts
     * as live only while it is the value stored here.
     */
    public volatile ExportSession pending;
    /**
     * Only release sets this, and nothing shown resets it, so after release no export results are
     * shown.
     */
    public boolean cancelled;

    public FileExporter(MainActivity activity, WebView webView, MainActivity ui) {
        this.activity = activity;
        this.webView = webView;
        this.ui = ui;
        // The listener is exposed only to pages from the allowed origins; without listener
        // support, handleDownload refuses inline exports.
        if (FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
            if (!WebFeatures.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            WebViewCompat.getProvider(webView).delegate.addWebMessageListener("PillarsFileExport", UrlUtils.ALLOWED_ORIGINS.toArray(new String[0]), new WebMessageHandler(new ListenerAdapter(4, this)));
        }
        // Remove leftover export files older than a day.
        File[] files = activity.getCacheDir().listFiles(new TempFileFilter());
        if (files != null) {
            // The cutoff is 86,400,000 ms, which is 24 hours before now; prefixed files modified
            // earlier than that are deleted.
            long cutoff = System.currentTimeMillis() - 86_400_000L;
            for (File file : files) if (file.lastModified() < cutoff) file.delete();
        }
    }

    public final void handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are ignored unless the current page itself is allowed.
        if (!UrlUtils.isAllowedUrl(webView.getUrl())) return;
        // A second export is refused with a toast while one is pending.
        if (pending != null) {
            ui.showToast(R.string.download_already_pending);
            return;
        }
        String pageUrl = webView.getUrl();
        // The text after the five-character "blob:" prefix must share the page's origin for the
        // data to be read in-page.
        boolean inline = url != null && url.startsWith("blob:") && UrlUtils.isSameOrigin(url.substring(5), pageUrl);
        if (!inline) {
            String origin = UrlUtils.getOrigin(url);
            // Other URLs must be on an allowed origin or the one fixed extra origin; otherwise the
            // link is handed to an external app when possible, and the confirm dialog appears when
            // it is not.
            if (!UrlUtils.ALLOWED_ORIGINS.contains(origin) && !"https://api.company.example".equals(origin)) {
                if (UrlUtils.isExternalUrl(url)) {
                    ui.openExternalUrl(url);
                    return;
                }
                ui.showConfirmDialog();
                return;
            }
        }
        // An unknown length of -1 passes this check; an inline export without listener support
        // falls back to the dialog.
        if (contentLength > MAX_BYTES || inline && !FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
            ui.showConfirmDialog();
            return;
        }
        String mime = FileUtils.normalizeMimeType(mimetype);
        // pageUrl receives the page's origin, and the initial name is guessed from the URL and
        // Content-Disposition.
        ExportSession session = new ExportSession(inline, UrlUtils.getOrigin(webView.getUrl()), FileUtils.sanitizeFileName(URLUtil.guessFileName(url, contentDisposition, mime)), mime);
        // Claiming the slot before any asynchronous work makes repeated taps hit the pending
        // check.
        pending = session;
        ui.showToast(R.string.download_preparing);
        if (inline) {
            // This is a 120,000 ms (two-minute) watchdog; ExportStep kind 0 aborts the inline
            // session if it is still pending and incomplete by then.
            mainHandler.postDelayed(new ExportStep(this, session, 0), 120_000);
            // Page-side script that reads the blob and streams it in acknowledged chunks over the message listener.
            String bridge = "(async()=>{"
                    + "const b=window.PillarsFileExport;"
                    + "if(!b)return;"
                    + "const token=" + JSONObject.quote(session.token) + ",url=" + JSONObject.quote(url) + ";"
                    + "let waiting=null; "
                    + "b.onmessage=e=>{try{const v=JSON.parse(e.data);if(v.token===token&&waiting&&v.ack===waiting.ack){clearTimeout(waiting.timer);const resolve=waiting.resolve;waiting=null;resolve();}}catch(_){}};"
                    + "const send=(v,ack)=>new Promise((resolve,reject)=>{const timer=setTimeout(()=>{waiting=null;reject(new Error('timeout'));},20000);waiting={ack,resolve,timer};b.postMessage(JSON.stringify({...v,token}));});"
                    + "try{const response=await fetch(url);const blob=await response.blob();if(blob.size>" + MAX_BYTES + ")throw new Error('size');"
                    + "const anchor=Array.from(document.querySelectorAll('a[download]')).find(a=>a.href===url);"
                    + "await send({kind:'begin',size:blob.size,mime:blob.type,name:anchor?anchor.download:''},-1);"
                    + "let index=0;for(let offset=0;offset<blob.size;offset+=49152){const bytes=new Uint8Array(await blob.slice(offset,offset+49152).arrayBuffer());let binary='';for(let p=0;p<bytes.length;p+=8192)binary+=String.fromCharCode(...bytes.subarray(p,p+8192));await send({kind:'chunk',index,data:btoa(binary)},index);index++;}"
                    + "await send({kind:'end'},'done');"
                    + "}catch(_){b.postMessage(JSON.stringify({kind:'error',token}));}finally{if(waiting)clearTimeout(waiting.timer);b.onmessage=null;}"
                    + "})();";
            // The script sends begin, then 49,152-byte base64 chunks, then end, and waits up to 20
            // s for each ack value (-1, the chunk index, then "done"). For example, a 100,000-byte
            // blob goes out as chunks 0, 1 and 2 of 49,152, 49,152 and 1,696 bytes.
            webView.evaluateJavascript(bridge, null);
            return;
        }
        // Downloads go through the single-thread executor, so they run one after another.
        executor.execute(new DownloadTask(this, session, url, userAgent));
    }

    public final void launchSaveDialog(ExportSession session) {
        // If the session is stale, the exporter was released or the activity is closing, the file
        // is only deleted and no picker opens.
        if (pending != session || cancelled || activity.isFinishing() || activity.isDestroyed()) {
            discardSession(session);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(session.mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, session.fileName);
        try {
            // The picker's answer comes back through the activity's result handling under request
            // code 102.
            activity.startActivityForResult(intent, 102);
        } catch (RuntimeException e) {
            // If the picker cannot start, for example because no app handles the intent, the
            // export is aborted and the dialog is shown.
            abort(session);
        }
    }

    /** Hands a finished inline export to the save step on the main thread, as DownloadTask does. */
    public final void complete(ExportSession session) {
        mainHandler.post(new ExportStep(this, session, 1));
    }

    public final void abort(ExportSession session) {
        // A stale session is only cleaned up, with no dialog, so it cannot disturb a newer export.
        if (pending != session) {
            discardSession(session);
            return;
        }
        pending = null;
        discardSession(session);
        // The dialog is skipped after release and while the activity is finishing.
        if (!cancelled && !activity.isFinishing()) ui.showConfirmDialog();
    }

    public static String resolveFileName(String name, String mimeType) {
        name = FileUtils.sanitizeFileName(name);
        // An extension is added only when the name has no dot or ends in .bin: "report.bin" or
        // "report" with application/pdf becomes "report.pdf", while an unknown MIME type leaves
        // the name unchanged.
        if (name.indexOf('.') < 0 || name.endsWith(".bin")) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (ext != null) {
                if (name.endsWith(".bin")) name = name.substring(0, name.length() - 4);
                name += "." + ext;
            }
        }
        // The name is sanitized again after the extension is added.
        return FileUtils.sanitizeFileName(name);
    }

    public static void discardSession(ExportSession session) {
        try {
            // Close errors are swallowed so that the temp file is still deleted afterwards.
            if (session.output != null) session.output.close();
        } catch (Exception ignored) {
        }
        session.output = null;
        if (session.tempFile != null) session.tempFile.delete();
    }

    public final void release() {
        // cancelled is set first so that the background read loops and already-posted steps see
        // the release.
        cancelled = true;
        ExportSession session = pending;
        pending = null;
        if (session != null) discardSession(session);
        // This drops every step posted to this handler, including the inline watchdog.
        mainHandler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts a running DownloadTask, and the cancelled flag also stops its
        // read loop.
        executor.shutdownNow();
        if (FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
            if (!WebFeatures.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            WebViewCompat.getProvider(webView).delegate.removeWebMessageListener("PillarsFileExport");
        }
    }

}
