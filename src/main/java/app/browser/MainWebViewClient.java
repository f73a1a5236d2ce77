/*
 * Sends every navigation through MainActivity.shouldOverrideUrl, counts page starts, styles portal
 * pages when they finish and shows the error panel when the main frame fails to load.
 */
package app.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevia.university.MainActivity;
import com.zaldevia.university.R;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return MainActivity.shouldOverrideUrl(activity, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.navigationId++;
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MainActivity.injectAccountControlsStyle(activity, view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) activity.showError(R.string.error_offline);
    }
}
