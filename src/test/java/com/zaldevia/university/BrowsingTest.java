/* MainActivity browsing jobs. */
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
    /**
     * PORTAL and ALUMNI sit under the portal path, while EXTERNAL is on another host. LAUNCH_URL
     * is what the tests expect the activity to load in place of a launch link that leaves the
     * portal.
     */
    static final String PORTAL = "https://uni.portal.example/university/", ALUMNI = PORTAL + "alumni?tenant=north",
            EXTERNAL = "https://a.b/", LAUNCH_URL = PORTAL + "app-launch?experience=uni";
    /**
     * Set by the custom-view callback handed to onShowCustomView, so a test can see whether the
     * activity called that callback.
     */
    boolean hidden;
    MainActivity activity;
    ShadowWebView webView;
    WebViewClient client;
    WebChromeClient chromeClient;

    /**
     * Builds the ACTION_VIEW intent an outside app would send. The tests use it both to launch the
     * activity and to feed newIntent.
     */
    static Intent link(String url) {
        return new Intent(ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Builds the activity with a launch link and runs it through setup. It then caches the WebView
     * shadow and the two clients the activity installed on it. Each call overwrites these fields,
     * so later assertions see only the newest activity. The controller is returned so a test can
     * call newIntent or saveInstanceState on it.
     */
    ActivityController<MainActivity> start(String url) {
        var controller = Robolectric.buildActivity(MainActivity.class, link(url)).setup();
        activity = controller.get();
        webView = shadowOf(activity.webView);
        client = webView.getWebViewClient();
        chromeClient = webView.getWebChromeClient();
        return controller;
    }

    /**
     * Builds the request with a dynamic proxy: getUrl returns the parsed url, and every other
     * method returns the mainFrame flag. Only getUrl and boolean queries such as isForMainFrame
     * give meaningful answers.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(Uri.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    /**
     * The activity's client returns true when it takes the navigation away from the WebView, and
     * false when it lets the WebView load the URL itself.
     */
    boolean navigate(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, request(url, true));
    }

    /**
     * Takes the next intent from the shadow's queue of started activities and renders it as
     * "action package data". It returns null once the queue is empty. An intent with no package
     * prints the word null, as the dial and sendto assertions expect.
     */
    String nextStarted() {
        var intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getPackage() + " " + intent.getDataString();
    }

    /**
     * Registers a fake activity "b/b.B" with two filters. The MAIN plus APP_BROWSER filter lets it
     * be found as the browser app. The VIEW filter for https with BROWSABLE and DEFAULT lets https
     * links resolve to it. Exported is set so the package manager will resolve to it.
     */
    public static void installBrowser(Context context) {
        var packageManager = shadowOf(context.getPackageManager());
        var browser = new ComponentName("b", "b.B");
        packageManager.addActivityIfNotPresent(browser).exported = true;
        var filter = new IntentFilter(ACTION_MAIN);
        filter.addCategory(CATEGORY_APP_BROWSER);
        packageManager.addIntentFilterForActivity(browser, filter);
        filter = new IntentFilter(ACTION_VIEW);
        filter.addCategory(CATEGORY_BROWSABLE);
        filter.addCategory(CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void launchAndRestore() {
        start(ALUMNI);
        assertEquals(ALUMNI, webView.getLastLoadedUrl());
        // A launch link outside the portal is not loaded as given; the WebView gets LAUNCH_URL
        // instead.
        var controller = start(EXTERNAL);
        assertEquals(LAUNCH_URL, webView.getLastLoadedUrl());
        // A second external link through newIntent leaves LAUNCH_URL in place, while a portal link
        // through newIntent replaces it.
        controller.newIntent(link(EXTERNAL));
        assertEquals(LAUNCH_URL, webView.getLastLoadedUrl());
        controller.newIntent(link(ALUMNI));
        assertEquals(ALUMNI, webView.getLastLoadedUrl());
        var state = new android.os.Bundle();
        // Gives the shadow a current history entry so saveInstanceState has a page to store. The
        // new activity is built with no intent, so ALUMNI can only come from the restored bundle.
        webView.pushEntryToHistory(ALUMNI);
        controller.saveInstanceState(state);
        activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(ALUMNI, activity.webView.getUrl());
        assertEquals(ALUMNI, activity.startUrl);
    }

    @Test
    public void navigationRule() {
        start(ALUMNI);
        // With no browser installed, the external link is still consumed, and the only visible
        // result is the error toast.
        assertTrue(navigate(EXTERNAL));
        assertEquals(activity.getString(R.string.error_external_link), ShadowToast.getTextOfLatestToast());
        installBrowser(activity);
        // Once a browser exists, portal URLs stay in the WebView. External ones go to that
        // browser, with its package "b" set on the intent.
        assertFalse(navigate(PORTAL));
        assertTrue(navigate(EXTERNAL));
        assertEquals(ACTION_VIEW + " b " + EXTERNAL, nextStarted());
        assertTrue(navigate("mailto:a@b.c") & navigate("tel:1") & navigate("javascript:x") & navigate("intent://x"));
        assertEquals(ACTION_DIAL + " null tel:1", nextStarted());
        assertEquals(ACTION_SENDTO + " null mailto:a@b.c", nextStarted());
        assertNull(nextStarted());
        // Each popup request is refused with false, so no new window opens. The external target
        // goes to the browser, while LAUNCH_URL is loaded in the existing WebView.
        for (String url : new String[] {EXTERNAL, LAUNCH_URL}) {
            webView.setHitTestResult(ShadowWebView.createHitTestResult(0, url));
            assertFalse(chromeClient.onCreateWindow(activity.webView, false, true, null));
        }
        assertEquals(ACTION_VIEW + " b " + EXTERNAL, nextStarted());
        assertEquals(LAUNCH_URL, webView.getLastLoadedUrl());
    }

    @Test
    public void accountStyle() {
        start(ALUMNI);
        // Neither a non-portal URL nor a portal URL finished in another WebView leads to any
        // script. Only the activity's own WebView at a portal URL gets the account-controls
        // script.
        client.onPageFinished(activity.webView, EXTERNAL);
        client.onPageFinished(new WebView(activity), ALUMNI);
        assertNull(webView.getLastEvaluatedJavascript());
        client.onPageFinished(activity.webView, ALUMNI);
        assertTrue(webView.getLastEvaluatedJavascript().contains("account-controls"));
    }

    @Test
    public void errorPanel() {
        start(ALUMNI);
        installBrowser(activity);
        // Clearing the text first means the later assertion proves the main-frame error wrote the
        // offline message, rather than the text already being there.
        activity.errorText.setText("");
        // An error on a subresource request leaves the panel hidden. Only a main-frame error shows
        // it.
        client.onReceivedError(activity.webView, request(ALUMNI, false), null);
        assertEquals(GONE, activity.errorLayout.getVisibility());
        client.onReceivedError(activity.webView, request(ALUMNI, true), null);
        assertEquals(VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(activity.getText(R.string.error_offline), activity.errorText.getText());
        // Child 1 of the panel hides it and reloads LAUNCH_URL rather than the page that failed.
        // Child 2 opens LAUNCH_URL in the browser installed above. These indices follow the
        // panel's child order.
        activity.errorLayout.getChildAt(1).performClick();
        assertEquals(GONE, activity.errorLayout.getVisibility());
        assertEquals(LAUNCH_URL, webView.getLastLoadedUrl());
        activity.errorLayout.getChildAt(2).performClick();
        assertEquals(ACTION_VIEW + " b " + LAUNCH_URL, nextStarted());
    }

    @Test
    public void backOrder() {
        start(ALUMNI);
        // Back first dismisses a shown custom view, even though the WebView reports history. The
        // test checks that goBack is not invoked.
        chromeClient.onShowCustomView(new View(activity), () -> hidden = true);
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertTrue(hidden);
        assertEquals(0, webView.getGoBackInvocations());
        // With the error panel up, back goes through the dispatcher's top callback rather than
        // onBackPressed. It steps back once and hides the panel.
        client.onReceivedError(activity.webView, request(ALUMNI, true), null);
        activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
        assertEquals(1, webView.getGoBackInvocations());
        assertEquals(GONE, activity.errorLayout.getVisibility());
        // With no history and no custom view left, back finishes the activity.
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressAndVideo() {
        start(ALUMNI);
        // Progress below 100 is mirrored on the bar, and reaching 100 hides the bar.
        chromeClient.onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        chromeClient.onProgressChanged(activity.webView, 100);
        assertEquals(GONE, activity.progressBar.getVisibility());
        var video = new View(activity);
        // The custom view is added as the last child of rootLayout. Hiding it detaches it and
        // calls the callback given with it.
        chromeClient.onShowCustomView(video, () -> hidden = true);
        assertSame(video, activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1));
        chromeClient.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden);
    }

    @Test
    public void barsAndNavigationId() {
        start(ALUMNI);
        // A bottom system-bar inset of 4 becomes rootLayout's bottom padding.
        activity.rootLayout.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), android.graphics.Insets.of(0, 0, 0, 4)).build());
        assertEquals(4, activity.rootLayout.getPaddingBottom());
        // Masking with 24 checks that both APPEARANCE_LIGHT_STATUS_BARS (8) and
        // APPEARANCE_LIGHT_NAVIGATION_BARS (16) are set, whatever the other bits hold.
        assertEquals(24, activity.getWindow().getInsetsController().getSystemBarsAppearance() & 24);
        // Each started page raises navigationId by exactly one.
        long navigationId = activity.navigationId;
        client.onPageStarted(activity.webView, ALUMNI, null);
        assertEquals(navigationId + 1, activity.navigationId);
    }
}
