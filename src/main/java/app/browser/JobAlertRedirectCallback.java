/*
 * Receives the job alerts script's result ("null" or a quoted link) and, only while the page it
 * ran on is still shown, loads the link when it is allowed, else the normalized job alerts URL.
 */
package app.browser;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zaldevia.university.MainActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONTokener;

public final class JobAlertRedirectCallback implements ValueCallback<String> {
    public final MainActivity activity;
    public final WebView webView;
    public final long navigation;
    public final String url;
    public final String normalized;

    public JobAlertRedirectCallback(MainActivity activity, WebView webView, long navigation, String url, String normalized) {
        this.activity = activity;
        this.webView = webView;
        this.navigation = navigation;
        this.url = url;
        this.normalized = normalized;
    }

    @Override
    public void onReceiveValue(String result) {
        if (activity.webView != webView || activity.navigationId != navigation || !Objects.equals(url, webView.getUrl())) return;
        Object link = null;
        try {
            link = new JSONTokener(result).nextValue();
        } catch (JSONException ignored) {
        }
        webView.loadUrl(link instanceof String && UrlUtils.isAllowedUrl((String) link) ? (String) link : normalized);
    }
}
