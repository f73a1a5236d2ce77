/* Hands each download that the WebView starts to the activity's FileExporter. */
package app.browser;

import android.webkit.DownloadListener;

import com.zaldevia.university.MainActivity;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.fileExporter.handleDownload(url, userAgent, contentDisposition, mimetype, contentLength);
    }
}
