/* Job alerts from the toolbar's first button (issue 5). */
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
    static final String H = "https://uni.portal.example/", A = H + "university/alumni?tenant=north", J = "#university-job-alerts",
            K = H + "university/alumni?tenant=s", Q = '"' + K + '"';
    ActivityController<MainActivity> c;
    ShadowWebView w;

    void start(String u) {
        c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(u))).setup();
        w = shadowOf(c.get().webView);
    }

    ValueCallback<String> click() {
        var r = c.get().rootLayout;
        ((ViewGroup) r.getChildAt(r.getChildCount() - 1)).getChildAt(0).performClick();
        return w.getLastEvaluatedJavascriptCallback();
    }

    @Test
    public void buttonOpensJobAlerts() {
        start(H);
        click();
        assertEquals(H + "seeker/jobs", w.getLastLoadedUrl());
        assertNull(w.getLastEvaluatedJavascript());
        start(A);
        click().onReceiveValue("\"https://a.b/\"");
        assertTrue(w.getLastEvaluatedJavascript().contains(J));
        assertEquals(A + J, w.getLastLoadedUrl());
        click().onReceiveValue(Q);
        assertEquals(K, w.getLastLoadedUrl());
    }

    @Test
    public void staleResultLoadsNothing() {
        start(A);
        var cb = click();
        cb.onReceiveValue("null");
        assertEquals(A + J, w.getLastLoadedUrl());
        cb.onReceiveValue(Q);
        cb = click();
        w.getWebViewClient().onPageStarted(null, A, null);
        cb.onReceiveValue(Q);
        cb = click();
        c.destroy();
        cb.onReceiveValue(Q);
        assertEquals(A + J, w.getLastLoadedUrl());
    }
}
