/*
 * One click listener class serves three buttons by mode: 0 retries loading in the WebView, 1 opens
 * the launch URL outside the app, and any other mode opens job alerts.
 */
package app.browser;

import android.view.View;

import com.zaldevia.university.MainActivity;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // Without a WebView, setupWebView is tried, and the retry continues only if that
                // returns true.
                if (activity.webView != null || activity.setupWebView()) {
                    activity.errorLayout.setVisibility(View.GONE);
                    // startUrl is loaded only when it is allowed; otherwise the fixed launch
                    // address is used.
                    activity.webView.loadUrl(UrlUtils.isAllowedUrl(activity.startUrl) ? activity.startUrl : "https://uni.company.example/university/app-launch?experience=uni");
                }
                break;
            }
            case 1: {
                // The same allowed-or-fallback choice applies when the URL is opened externally.
                activity.openExternalUrl(UrlUtils.isAllowedUrl(activity.startUrl) ? activity.startUrl : "https://uni.company.example/university/app-launch?experience=uni");
                break;
            }
            default: {
                activity.openJobAlerts();
                break;
            }
        }
    }
}
