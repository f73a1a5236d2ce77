/* MainActivity browsing jobs of issue 3. */
package com.zaldevia.university;

import static android.content.Intent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    static final String P = "https://uni.portal.example/university/", A = P + "alumni?tenant=north", X = "https://a.b/",
            L = P + "app-launch?experience=uni";
    boolean hidden;
    MainActivity a;
    ShadowWebView w;
    WebViewClient c;
    WebChromeClient ch;

    static Intent in(String u) {
        return new Intent(ACTION_VIEW, Uri.parse(u));
    }

    ActivityController<MainActivity> start(String u) {
        var r = Robolectric.buildActivity(MainActivity.class, in(u)).setup();
        a = r.get();
        w = shadowOf(a.webView);
        c = w.getWebViewClient();
        ch = w.getWebChromeClient();
        return r;
    }

    static WebResourceRequest req(String u, boolean main) {
        return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(Uri.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, x) -> m.getName().equals("getUrl") ? Uri.parse(u) : main);
    }

    boolean nav(String u) {
        return c.shouldOverrideUrlLoading(a.webView, req(u, true));
    }

    String next() {
        var i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getAction() + " " + i.getPackage() + " " + i.getDataString();
    }

    void browser() {
        var m = shadowOf(a.getPackageManager());
        var b = new ComponentName("b", "b.B");
        m.addActivityIfNotPresent(b).exported = true;
        var f = new IntentFilter(ACTION_MAIN);
        f.addCategory(CATEGORY_APP_BROWSER);
        m.addIntentFilterForActivity(b, f);
        f = new IntentFilter(ACTION_VIEW);
        f.addCategory(CATEGORY_BROWSABLE);
        f.addCategory(CATEGORY_DEFAULT);
        f.addDataScheme("https");
        m.addIntentFilterForActivity(b, f);
    }

    @Test
    public void launchAndRestore() {
        start(A);
        assertEquals(A, w.getLastLoadedUrl());
        var r = start(X);
        assertEquals(L, w.getLastLoadedUrl());
        r.newIntent(in(X));
        assertEquals(L, w.getLastLoadedUrl());
        r.newIntent(in(A));
        assertEquals(A, w.getLastLoadedUrl());
        var b = new android.os.Bundle();
        w.pushEntryToHistory(A);
        r.saveInstanceState(b);
        a = Robolectric.buildActivity(MainActivity.class).setup(b).get();
        assertEquals(A, a.webView.getUrl());
        assertEquals(A, a.startUrl);
    }

    @Test
    public void navigationRule() {
        start(A);
        assertTrue(nav(X));
        assertEquals(a.getString(R.string.error_external_link), ShadowToast.getTextOfLatestToast());
        browser();
        assertFalse(nav(P));
        assertTrue(nav(X));
        assertEquals(ACTION_VIEW + " b " + X, next());
        assertTrue(nav("mailto:a@b.c") & nav("tel:1") & nav("javascript:x") & nav("intent://x"));
        assertEquals(ACTION_DIAL + " null tel:1", next());
        assertEquals(ACTION_SENDTO + " null mailto:a@b.c", next());
        assertNull(next());
        for (String u : new String[] {X, L}) {
            w.setHitTestResult(ShadowWebView.createHitTestResult(0, u));
            assertFalse(ch.onCreateWindow(a.webView, false, true, null));
        }
        assertEquals(ACTION_VIEW + " b " + X, next());
        assertEquals(L, w.getLastLoadedUrl());
    }

    @Test
    public void accountStyle() {
        start(A);
        c.onPageFinished(a.webView, X);
        c.onPageFinished(new WebView(a), A);
        assertNull(w.getLastEvaluatedJavascript());
        c.onPageFinished(a.webView, A);
        assertTrue(w.getLastEvaluatedJavascript().contains("account-controls"));
    }

    @Test
    public void errorPanel() {
        start(A);
        browser();
        a.errorText.setText("");
        c.onReceivedError(a.webView, req(A, false), null);
        assertEquals(GONE, a.errorLayout.getVisibility());
        c.onReceivedError(a.webView, req(A, true), null);
        assertEquals(VISIBLE, a.errorLayout.getVisibility());
        assertEquals(a.getText(R.string.error_offline), a.errorText.getText());
        a.errorLayout.getChildAt(1).performClick();
        assertEquals(GONE, a.errorLayout.getVisibility());
        assertEquals(L, w.getLastLoadedUrl());
        a.errorLayout.getChildAt(2).performClick();
        assertEquals(ACTION_VIEW + " b " + L, next());
    }

    @Test
    public void backOrder() {
        start(A);
        ch.onShowCustomView(new View(a), () -> hidden = true);
        w.setCanGoBack(true);
        a.onBackPressed();
        assertTrue(hidden);
        assertEquals(0, w.getGoBackInvocations());
        c.onReceivedError(a.webView, req(A, true), null);
        a.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
        assertEquals(1, w.getGoBackInvocations());
        assertEquals(GONE, a.errorLayout.getVisibility());
        w.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void progressAndVideo() {
        start(A);
        ch.onProgressChanged(a.webView, 40);
        assertEquals(40, a.progressBar.getProgress());
        ch.onProgressChanged(a.webView, 100);
        assertEquals(GONE, a.progressBar.getVisibility());
        var v = new View(a);
        ch.onShowCustomView(v, () -> hidden = true);
        assertSame(v, a.rootLayout.getChildAt(a.rootLayout.getChildCount() - 1));
        ch.onHideCustomView();
        assertNull(v.getParent());
        assertTrue(hidden);
    }

    @Test
    public void barsAndNavigationId() {
        start(A);
        a.rootLayout.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), android.graphics.Insets.of(0, 0, 0, 4)).build());
        assertEquals(4, a.rootLayout.getPaddingBottom());
        assertEquals(24, a.getWindow().getInsetsController().getSystemBarsAppearance() & 24);
        long n = a.navigationId;
        c.onPageStarted(a.webView, A, null);
        assertEquals(n + 1, a.navigationId);
    }
}
