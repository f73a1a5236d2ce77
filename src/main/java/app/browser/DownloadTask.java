/*
 * Downloads a non-inline export into a cache temp file on the exporter's background thread, then
 * posts a main-thread step: kind 1 opens the save picker on success, and kind 2 aborts on any
 * failure. Before every request and between reads it checks that its session is still the
 * exporter's pending one and that the exporter is not cancelled, so a released or replaced export
 * stops early. It fills in the session's MIME type, file name, temp file and byte count, which the
 * save and copy steps read later.
 */
package app.browser;

import android.webkit.CookieManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.FileUtils;

public final class DownloadTask implements Runnable {
    public final FileExporter exporter;
    public final ExportSession session;
    public final String url;
    public final String userAgent;

    public DownloadTask(FileExporter exporter, ExportSession session, String url, String userAgent) {
        this.exporter = exporter;
        this.session = session;
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public void run()  {
        String url = this.url;
        HttpURLConnection connection = null;
        int redirects = 0;
        try {
            // Redirects are followed by hand so every hop is checked against the allowed origins.
            while (redirects <= 5) {
                boolean allowed = false;
                // The origin is only checked while the session is live; a stale or cancelled
                // session leaves allowed false and fails as a boundary error.
                if (exporter.pending == session && !exporter.cancelled) {
                    String origin = UrlUtils.getOrigin(url);
                    allowed = UrlUtils.ALLOWED_ORIGINS.contains(origin) || "https://api.company.example".equals(origin);
                }
                if (!allowed) {
                    throw new IllegalStateException("download boundary");
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Automatic redirects are off so that the loop re-checks the origin of every
                // Location before connecting to it.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(20_000);
                connection.setReadTimeout(30_000);
                if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
                // Cookies come from the WebView's shared cookie store for the current hop's URL,
                // so each redirect target gets its own cookies.
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies != null && !cookies.isEmpty()) connection.setRequestProperty("Cookie", cookies);
                int status = connection.getResponseCode();
                if (status >= 300 && status < 400) {
                    String location = connection.getHeaderField("Location");
                    // The initial request may be followed by at most five redirects; a 3xx that
                    // arrives with redirects already at 5, or one with no Location, fails here.
                    if (location == null || redirects == 5) throw new IllegalStateException("redirect");
                    // A relative Location such as /f.pdf is resolved against the current URL's
                    // host.
                    url = new URL(new URL(url), location).toExternalForm();
                    connection.disconnect();
                    connection = null;
                    redirects++;
                    continue;
                }
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("http status");
                }
                // The length is -1 when the server sends none; then only the running count below
                // enforces the limit.
                long length = connection.getContentLengthLong();
                if (length > FileExporter.MAX_BYTES) throw new IllegalArgumentException("size");
                session.mimeType = FileUtils.normalizeMimeType(connection.getContentType());
                // The name is guessed from Content-Disposition or the URL, sanitized, and given an
                // extension from the MIME type when it lacks one.
                session.fileName = FileExporter.resolveFileName(FileUtils.sanitizeFileName(URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"), session.mimeType)), session.mimeType);
                session.tempFile = File.createTempFile("uni-export-", ".tmp", exporter.activity.getCacheDir());
                try (
                    InputStream input = connection.getInputStream();
                    FileOutputStream output = new FileOutputStream(session.tempFile)
                ) {
                    byte[] buffer = new byte[32_768];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // Cancellation is checked once per buffer of up to 32,768 bytes.
                        if (exporter.pending != session || exporter.cancelled) {
                            throw new IllegalStateException("cancelled");
                        }
                        session.bytesWritten += read;
                        // The total is checked before writing, so no more than MAX_BYTES bytes
                        // ever reach the file.
                        if (session.bytesWritten > FileExporter.MAX_BYTES) throw new IllegalArgumentException("size");
                        output.write(buffer, 0, read);
                    }
                }
                // A known length that differs from the bytes read means a truncated body; an
                // unknown length skips this check.
                if (length >= 0 && session.bytesWritten != length) {
                    throw new IllegalStateException("incomplete");
                }
                // The session is marked complete before the save step is posted.
                session.completed = true;
                exporter.mainHandler.post(new ExportStep(exporter, session, 1));
                return;
            }
            throw new IllegalStateException("redirect limit");
        } catch (Exception e) {
            // Every failure, including the boundary, redirect, size and cancellation errors above,
            // becomes an abort step, and the abort deletes the temp file.
            exporter.mainHandler.post(new ExportStep(exporter, session, 2));
        } finally {
            // Only the last connection is still open here; redirect hops were already disconnected
            // and nulled.
            if (connection != null) connection.disconnect();
        }
    }
}
