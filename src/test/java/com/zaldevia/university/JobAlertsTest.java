/* Job alerts from the toolbar's first button. */
package com.zaldevia.university;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JobAlertsTest {
    /**
     * PORTAL here is the host root, unlike in BrowsingTest. FOUND_RESULT wraps FOUND in double
     * quotes because evaluateJavascript hands results back JSON-encoded.
     */
    static final String PORTAL = "https://uni.portal.example/", ALUMNI = PORTAL + "university/alumni?tenant=north", JOB_ALERTS = "#university-job-alerts",
            FOUND = PORTAL + "university/alumni?tenant=s", FOUND_RESULT = '"' + FOUND + '"';
    ActivityController<MainActivity> controller;
    ShadowWebView webView;

    void start(String url) {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))).setup();
        webView = shadowOf(controller.get().webView);
    }

    /**
     * Presses the first child of rootLayout's last child. It returns the callback of the latest
     * evaluateJavascript call, which is null if the press evaluated nothing.
     */
    ValueCallback<String> click() {
        var root = controller.get().rootLayout;
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0).performClick();
        return webView.getLastEvaluatedJavascriptCallback();
    }

    @Test
    public void buttonOpensJobAlerts() {
        // On the host root, outside /university/, the button loads seeker/jobs directly and runs
        // no script.
        start(PORTAL);
        click();
        assertEquals(PORTAL + "seeker/jobs", webView.getLastLoadedUrl());
        assertNull(webView.getLastEvaluatedJavascript());
        // On a portal page the button runs a script that mentions the job-alerts anchor. A result
        // pointing off the portal is not loaded, and the last load stays ALUMNI plus the anchor. A
        // quoted portal URL in the result is loaded as is.
        start(ALUMNI);
        click().onReceiveValue("\"https://a.b/\"");
        assertTrue(webView.getLastEvaluatedJavascript().contains(JOB_ALERTS));
        assertEquals(ALUMNI + JOB_ALERTS, webView.getLastLoadedUrl());
        click().onReceiveValue(FOUND_RESULT);
        assertEquals(FOUND, webView.getLastLoadedUrl());
    }

    @Test
    public void staleResultLoadsNothing() {
        start(ALUMNI);
        var callback = click();
        callback.onReceiveValue("null");
        assertEquals(ALUMNI + JOB_ALERTS, webView.getLastLoadedUrl());
        callback.onReceiveValue(FOUND_RESULT);
        callback = click();
        // The view argument is null; only the page-start event matters for marking the pending
        // result stale.
        webView.getWebViewClient().onPageStarted(null, ALUMNI, null);
        callback.onReceiveValue(FOUND_RESULT);
        callback = click();
        controller.destroy();
        callback.onReceiveValue(FOUND_RESULT);
        assertEquals(ALUMNI + JOB_ALERTS, webView.getLastLoadedUrl());
    }
}
