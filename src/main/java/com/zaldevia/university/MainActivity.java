/*
 * Hosts the portal in one WebView under a 48dp toolbar with back and overflow buttons, plus a thin
 * progress bar and a full-screen error panel with retry and OK buttons. Every navigation passes
 * through shouldOverrideUrl: allowed URLs load in place, same-origin blob URLs go to FileExporter,
 * external links go to openExternalUrl, and the rest are dropped. Web permission requests, file
 * chooser callbacks and file exports wait in fields until results arrive under request codes 103,
 * 101 and 102. Each is answered once and cleared, and onDestroy answers whatever is still open
 * before the WebView is destroyed.
 */
package com.zaldevia.university;

import tasks.DelayedAction;

import app.browser.BackCallbacks;
import app.browser.BackgroundTask;
import app.browser.BackPressCallback;
import app.browser.ClickListener;
import app.browser.DownloadStartListener;
import app.browser.ExportSession;
import app.browser.FileExporter;
import app.browser.InsetsListener;
import app.browser.JobAlertRedirectCallback;
import app.browser.MainChromeClient;
import app.browser.MainWebViewClient;
import app.browser.OverflowMenuClickListener;
import app.browser.PushNotificationDialogListener;
import app.browser.SystemBarHelper;
import app.browser.UrlUtils;

import push.FeatureFlags;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class MainActivity extends Activity {
    /**
     * Fallback start page, used when neither restored state nor the launching intent supplies an
     * allowed URL.
     */
    private static final String LAUNCH_URL = "https://uni.portal.example/university/app-launch?experience=uni";
    public static final int NONE = 0;
    public FrameLayout rootLayout;
    public ProgressBar progressBar;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public LinearLayout errorLayout;
    public TextView errorText;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * At most one web permission request is held at a time; handlePermissionResult or
     * denyPermissionRequest answers it and clears it.
     */
    public PermissionRequest pendingPermissionRequest;
    public BackPressCallback backCallback;
    public FileExporter fileExporter;
    public WebView webView;
    /**
     * Set by showError and cleared when handleBack navigates back.
     */
    public boolean errorShown;
    // Navigation counter at the time the pending permission request arrived
    public long permissionNavigationId;
    /**
     * Compared with permissionNavigationId so a grant never reaches a page loaded after the
     * request; openJobAlerts also snapshots it for its callback.
     */
    public long navigationId;
    // Page URL that made the pending permission request
    public String permissionOrigin;
    public String startUrl = LAUNCH_URL;

    /**
     * Both fields are cleared before deny is called, so the request is answered at most once; with
     * nothing pending only the origin is reset.
     */
    public final void denyPermissionRequest() {
        PermissionRequest permissionRequest = this.pendingPermissionRequest;
        this.pendingPermissionRequest = null;
        this.permissionOrigin = null;
        if (permissionRequest != null) {
            permissionRequest.deny();
        }
    }

    /**
     * Clears the field first and then reports null, which the WebView treats as a cancelled
     * chooser; a second call does nothing.
     */
    public final void cancelFileChooser() {
        ValueCallback<Uri[]> valueCallback = this.filePathCallback;
        this.filePathCallback = null;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
    }

    /** Injects a style sheet that hides the page's account settings buttons. */
    public static void injectAccountControlsStyle(MainActivity activity, WebView webView, String url) {
        // Runs only for this activity's current WebView on a page at the portal origin. The script
        // repeats the origin check and returns early when an element with the style's id already
        // exists, so repeated calls add a single style element. JSONObject.quote turns the CSS
        // into a JavaScript string literal, escaping its quotes.
        if (webView == activity.webView && "https://uni.portal.example".equals(UrlUtils.getOrigin(url))) {
            webView.evaluateJavascript("(function(){if(location.origin!=='https://uni.portal.example')return;if(document.getElementById('pillars-native-account-controls'))return;const s=document.createElement('style');s.id='pillars-native-account-controls';s.textContent=" + JSONObject.quote("button[aria-controls=university-account-menu][aria-label='Account settings'],button[aria-controls=university-account-menu][aria-label='إعدادات الحساب'],button[aria-controls=university-account-menu][aria-label='Paramètres du compte']{display:none!important}") + ";(document.head||document.documentElement).appendChild(s);})()", null);
        }
    }

    /**
     * Tints the icon with the toolbar color and uses the description string for both accessibility
     * and tooltip. The borderless ripple background applies only if the theme resolves that
     * attribute; otherwise the default ImageButton background stays.
     */
    public final ImageButton createToolbarButton(int iconRes, int descriptionRes) {
        ImageButton imageButton = new ImageButton(this);
        imageButton.setImageResource(iconRes);
        imageButton.setColorFilter(Color.rgb(23, 43, 77));
        imageButton.setContentDescription(getString(descriptionRes));
        imageButton.setTooltipText(getString(descriptionRes));
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)) {
            imageButton.setBackgroundResource(typedValue.resourceId);
        }
        return imageButton;
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 48dp gives 132px, and 3dp gives 8.25,
        // rounded to 8.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** Grants the pending web permission request if it still belongs to the current page. */
    public final void handlePermissionResult() {
        PermissionRequest permissionRequest = this.pendingPermissionRequest;
        if (permissionRequest == null) {
            return;
        }
        // Grants only when the page has not navigated since the request (matching counters) and
        // the current URL has the requester's origin; otherwise the whole request is denied.
        if (this.webView != null && this.permissionNavigationId == this.navigationId && UrlUtils.isSameOrigin(this.permissionOrigin, this.webView.getUrl())) {
            ArrayList<String> granted = new ArrayList<>();
            // Each web resource is kept only if its Android runtime permission is held
            // (checkSelfPermission returns 0 for granted). Audio capture needs RECORD_AUDIO, video
            // capture needs CAMERA, and any other resource is never kept. A request for audio and
            // video with only the camera permission held is granted video alone.
            for (String resource : permissionRequest.getResources()) {
                if (resource.equals("android.webkit.resource.AUDIO_CAPTURE") && checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
                    granted.add(resource);
                }
                if (resource.equals("android.webkit.resource.VIDEO_CAPTURE") && checkSelfPermission("android.permission.CAMERA") == 0) {
                    granted.add(resource);
                }
            }
            // Fields are cleared before answering so a later denyPermissionRequest cannot answer
            // the same request again.
            this.pendingPermissionRequest = null;
            this.permissionOrigin = null;
            if (granted.isEmpty()) {
                permissionRequest.deny();
            } else {
                permissionRequest.grant(granted.toArray(new String[0]));
            }
        } else {
            denyPermissionRequest();
        }
    }

    public final void handleBack() {
        // Order matters: an open fullscreen custom view is closed first, the activity finishes
        // when there is no history, and only otherwise is the error panel hidden (8 is GONE)
        // before going back.
        View view = this.customView;
        if (view != null) {
            hideCustomView();
            return;
        }
        WebView webView = this.webView;
        if (webView == null || !webView.canGoBack()) {
            finish();
            return;
        }
        this.errorLayout.setVisibility(8);
        this.errorShown = false;
        this.webView.goBack();
    }

    public final void hideCustomView() {
        if (this.customView == null) {
            return;
        }
        // The view is removed and both fields cleared before onCustomViewHidden runs, so a
        // re-entrant call finds nothing to hide.
        this.rootLayout.removeView(this.customView);
        this.customView = null;
        WebChromeClient.CustomViewCallback customViewCallback = this.customViewCallback;
        this.customViewCallback = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
    }

    /** Accepts only content URIs from other apps' providers, within a length limit. */
    public final boolean isSafeContentUri(Uri uri) {
        // Rejects null, non-content schemes and a missing authority. Also rejects this app's own
        // authority, any authority starting with the package name plus a dot, and URIs longer than
        // 16384 characters. With package p, authorities p and p.files are rejected but pfiles is
        // not.
        return uri != null && "content".equals(uri.getScheme()) && uri.getAuthority() != null && !uri.getAuthority().equals(getPackageName()) && !uri.getAuthority().startsWith(getPackageName() + ".") && uri.toString().length() <= 16384;
    }

    public final void openJobAlerts() {
        final WebView webView = this.webView;
        if (webView == null) {
            return;
        }
        final String url = webView.getUrl();
        final long navigation = this.navigationId;
        final String normalizedUrl = UrlUtils.normalizeJobAlertUrl(url);
        // When UrlUtils.normalizeJobAlertUrl yields null for the current URL, the jobs page is
        // loaded and no script runs.
        if (normalizedUrl == null) {
            webView.loadUrl("https://uni.portal.example/seeker/jobs");
        } else {
            // The script collects same-origin links whose hash and path match the job alert
            // targets and that carry exactly one tenant parameter. It returns the link only when
            // exactly one distinct URL was found, else null. The callback receives the WebView,
            // the counter and URL captured before the script ran, and the normalized URL.
            webView.evaluateJavascript("(function(){if(location.origin!=='https://uni.portal.example')return null;const links=new Set();for(const a of document.querySelectorAll('a[href]')){try{const u=new URL(a.href);if(u.origin===location.origin&&u.hash==='#university-job-alerts'&&['/university/undergraduate','/university/alumni','/university/candidate-stage'].includes(u.pathname)&&u.searchParams.getAll('tenant').length===1)links.add(u.href)}catch(e){}}return links.size===1?[...links][0]:null})()", new JobAlertRedirectCallback(this, webView, navigation, url, normalizedUrl));
        }
    }

    public final void openExternalUrl(String url) {
        // URLs UrlUtils does not call external are ignored silently, without a toast.
        if (!UrlUtils.isExternalUrl(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = null;
        String scheme = uri.getScheme();
        if ("mailto".equalsIgnoreCase(scheme)) {
            intent = new Intent("android.intent.action.SENDTO", uri);
        } else if ("tel".equalsIgnoreCase(scheme)) {
            intent = new Intent("android.intent.action.DIAL", uri);
        } else {
            PackageManager packageManager = getPackageManager();
            LinkedHashSet<String> browsers = new LinkedHashSet<>();
            // Collects enabled, exported browser apps other than this one; the LinkedHashSet drops
            // duplicate packages and keeps query order.
            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.APP_BROWSER"), 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null && activityInfo.enabled && activityInfo.exported && !getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                    browsers.add(resolveInfo.activityInfo.packageName);
                }
            }
            if (!browsers.isEmpty()) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", uri).addCategory("android.intent.category.BROWSABLE");
                // Prefer the user's default browser when it is one of the installed browsers
                ResolveInfo defaultBrowser = packageManager.resolveActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://browser-selection.invalid/")).addCategory("android.intent.category.BROWSABLE"), PackageManager.MATCH_DEFAULT_ONLY);
                // If the default handler is one of the collected browsers, the link goes straight
                // to it. Otherwise an explicit intent is built per browser and kept only if that
                // browser resolves the real URI.
                if (defaultBrowser == null || defaultBrowser.activityInfo == null || !browsers.contains(defaultBrowser.activityInfo.packageName)) {
                    ArrayList<Intent> candidates = new ArrayList<>();
                    for (String browser : browsers) {
                        Intent browserIntent = new Intent(viewIntent).setPackage(browser);
                        if (packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            candidates.add(browserIntent);
                        }
                    }
                    if (!candidates.isEmpty()) {
                        // One candidate launches directly; with several, the first becomes the
                        // chooser target and the rest go in EXTRA_INITIAL_INTENTS. With three
                        // browsers and no default among them, browser one is the target and
                        // browsers two and three are the extra entries. No candidate leaves intent
                        // null, which shows the toast.
                        if (candidates.size() == 1) {
                            intent = candidates.get(0);
                        } else {
                            intent = Intent.createChooser(candidates.remove(0), getString(R.string.button_ok));
                            intent.putExtra("android.intent.extra.INITIAL_INTENTS", candidates.toArray(new Intent[0]));
                        }
                    }
                } else {
                    intent = viewIntent.setPackage(defaultBrowser.activityInfo.packageName);
                }
            }
        }
        if (intent == null) {
            showToast(R.string.error_external_link);
            return;
        }
        try {
            // Launch can still fail if the chosen app cannot be found at start time, which ends in
            // the same toast.
            startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            showToast(R.string.error_external_link);
        }
    }

    public final void showConfirmDialog() {
        // Skipped on a finishing or destroyed activity, whose window can no longer host a dialog.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.exit_confirm).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.button_ok, new PushNotificationDialogListener(this, 3)).show();
    }

    public final void showError(int messageRes) {
        this.errorShown = true;
        // The progress bar is null when the WebView could not be created, hence the check;
        // bringToFront then raises the panel over the other children.
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
        this.errorText.setText(messageRes);
        this.errorLayout.setVisibility(0);
        this.errorLayout.bringToFront();
    }

    public final void showToast(int messageRes) {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this, messageRes, 0).show();
    }

    /** Returns true when the WebView must not load the URL itself. */
    public static boolean shouldOverrideUrl(MainActivity activity, String url) {
        if (UrlUtils.isAllowedUrl(url)) {
            return false;
        }
        if (activity.webView != null) {
            String pageUrl = activity.webView.getUrl();
            // For a blob URL, the text after the prefix is the creator's origin URL. Only when it
            // matches the current page's origin and an exporter exists is it downloaded through
            // FileExporter, with the WebView's user agent, no disposition or MIME type, and
            // unknown length -1.
            if (url != null && url.startsWith("blob:")) {
                if (UrlUtils.isSameOrigin(url.substring(5), pageUrl) && activity.fileExporter != null) {
                    activity.fileExporter.handleDownload(url, activity.webView.getSettings().getUserAgentString(), null, null, -1L);
                    return true;
                }
            }
        }
        // Every URL that is not allowed returns true so the WebView never loads it; external
        // schemes are additionally handed to other apps, and anything else, such as a foreign
        // blob, is dropped.
        if (UrlUtils.isExternalUrl(url)) {
            activity.openExternalUrl(url);
        }
        return true;
    }

    public final boolean setupWebView() {
        // A failed WebView construction shows the error panel and returns false, which stops
        // onCreate before it builds the progress bar and toolbar.
        try {
            this.webView = new WebView(this);
        } catch (RuntimeException unused) {
            showError(R.string.error_webview);
            return false;
        }
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File and content access are off, and mixed content mode 1 never loads insecure
        // subresources on secure pages. Pages may use multiple windows but cannot open them from
        // script automatically.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(1);
        settings.setSafeBrowsingEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        CookieManager.getInstance().setAcceptCookie(true);
        // First-party cookies are accepted while third-party cookies are refused for this WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, false);
        this.webView.setBackgroundColor(-1);
        this.webView.setWebViewClient(new MainWebViewClient(this));
        this.webView.setWebChromeClient(new MainChromeClient(this));
        this.fileExporter = new FileExporter(this, this.webView, this);
        this.webView.setDownloadListener(new DownloadStartListener(this));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.topMargin = dpToPx(48);
        // Added at index 0 so the error panel, progress bar and toolbar draw above it; the 48dp
        // top margin leaves room for the toolbar.
        this.rootLayout.addView(this.webView, 0, layoutParams);
        return true;
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Export result: -1 is RESULT_OK, and the destination must be a content URI from another
        // app's provider, checked like isSafeContentUri but without the length limit.
        if (this.fileExporter != null && requestCode == 102) {
            ExportSession pendingExport = this.fileExporter.pending;
            if (pendingExport != null) {
                Uri data = intent == null ? null : intent.getData();
                boolean safeDestination = resultCode == -1 && data != null && "content".equals(data.getScheme()) && data.getAuthority() != null && !data.getAuthority().equals(this.fileExporter.activity.getPackageName()) && !data.getAuthority().startsWith(this.fileExporter.activity.getPackageName() + ".");
                // A rejected destination, an unfinished export or a missing temp file drops and
                // discards the session; otherwise a BackgroundTask for it is queued on the
                // exporter's executor.
                if (!safeDestination || !pendingExport.completed || pendingExport.tempFile == null) {
                    this.fileExporter.pending = null;
                    FileExporter.discardSession(pendingExport);
                    return;
                } else {
                    this.fileExporter.executor.execute(new BackgroundTask(this.fileExporter, pendingExport, data, 0));
                    return;
                }
            }
        }
        // A 102 result with no pending export falls through to here and matches nothing.
        if (requestCode == 101) {
            ValueCallback<Uri[]> callback = this.filePathCallback;
            this.filePathCallback = null;
            if (callback == null) {
                return;
            }
            ArrayList<Uri> picked = new ArrayList<>();
            if (resultCode == -1 && intent != null) {
                ClipData clipData = intent.getClipData();
                // At most 64 picked items are accepted, and one rejected URI empties the whole
                // selection. More than 64 items deliver nothing, because the single-URI branch
                // runs only without clip data. Three items with the second from this app's
                // provider end as null.
                if (clipData != null && clipData.getItemCount() <= 64) {
                    for (int index = 0; index < clipData.getItemCount(); index++) {
                        Uri uri = clipData.getItemAt(index).getUri();
                        if (!isSafeContentUri(uri)) {
                            picked.clear();
                            break;
                        }
                        picked.add(uri);
                    }
                } else if (clipData == null && isSafeContentUri(intent.getData())) {
                    picked.add(intent.getData());
                }
            }
            // An empty list is reported as null, meaning cancelled, so a held callback always gets
            // exactly one answer.
            callback.onReceiveValue(!picked.isEmpty() ? picked.toArray(new Uri[0]) : null);
        }
    }

    @Override // android.app.Activity
    public final void onBackPressed() {
        handleBack();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setBackgroundColor(-1);
        setContentView(this.rootLayout);
        // Edge-to-edge drawing, the insets listener and the posted DelayedAction apply only from
        // API 30.
        if (Build.VERSION.SDK_INT >= 30) {
            SystemBarHelper.enableEdgeToEdge(getWindow());
            this.rootLayout.setOnApplyWindowInsetsListener(new InsetsListener());
            this.rootLayout.post(new DelayedAction(1, this));
        }
        this.errorLayout = new LinearLayout(this);
        // Vertical (1) and centred (17) panel, added hidden below and raised by showError.
        this.errorLayout.setOrientation(1);
        this.errorLayout.setGravity(17);
        this.errorLayout.setPadding(dpToPx(28), dpToPx(24), dpToPx(28), dpToPx(24));
        this.errorLayout.setBackgroundColor(-1);
        this.errorText = new TextView(this);
        this.errorText.setText(R.string.error_offline);
        this.errorText.setTextColor(Color.rgb(23, 43, 77));
        this.errorText.setTextSize(17.0f);
        this.errorText.setGravity(17);
        this.errorLayout.addView(this.errorText, new LinearLayout.LayoutParams(-1, -2));
        Button button = new Button(this);
        button.setText(R.string.retry);
        // The retry button uses ClickListener index 0, the OK button index 1 and the toolbar back
        // button index 2.
        button.setOnClickListener(new ClickListener(this, 0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = dpToPx(16);
        this.errorLayout.addView(button, layoutParams);
        Button okButton = new Button(this);
        okButton.setText(R.string.button_ok);
        okButton.setOnClickListener(new ClickListener(this, 1));
        this.errorLayout.addView(okButton);
        this.rootLayout.addView(this.errorLayout, new FrameLayout.LayoutParams(-1, -1));
        this.errorLayout.setVisibility(8);
        // Without a WebView the activity stays on the error panel, and no toolbar or back callback
        // is created.
        if (!setupWebView()) {
            return;
        }
        this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setMax(100);
        // A 3dp bar pinned to the top, pushed just under the toolbar by the 48dp margin.
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(3), Gravity.TOP);
        progressLayoutParams.topMargin = dpToPx(48);
        this.rootLayout.addView(this.progressBar, progressLayoutParams);
        // Raises the error panel over the progress bar; the toolbar, added afterwards, still draws
        // above the panel.
        this.errorLayout.bringToFront();
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons sit at the trailing edge.
        toolbar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setElevation(dpToPx(1));
        ImageButton backButton = createToolbarButton(R.drawable.ic_back, R.string.button_back);
        backButton.setOnClickListener(new ClickListener(this, 2));
        ImageButton menuButton = createToolbarButton(R.drawable.ic_more, R.string.menu);
        menuButton.setOnClickListener(new OverflowMenuClickListener(this, menuButton));
        toolbar.addView(backButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        toolbar.addView(menuButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        this.rootLayout.addView(toolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(48), Gravity.TOP));
        // Restored state wins only when restoreState succeeds and the restored URL is allowed;
        // then startUrl records it and nothing reloads. Otherwise the intent's data URL loads if
        // allowed, else LAUNCH_URL, and startUrl keeps its initial value.
        if (bundle != null && this.webView.restoreState(bundle) != null && UrlUtils.isAllowedUrl(this.webView.getUrl())) {
            this.startUrl = this.webView.getUrl();
        } else {
            String url = getIntent().getDataString();
            if (!UrlUtils.isAllowedUrl(url)) {
                url = LAUNCH_URL;
            }
            this.webView.loadUrl(url);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33, back gestures go through this registered callback, which onDestroy
            // unregisters.
            this.backCallback = new BackPressCallback(this);
            BackCallbacks.registerBackCallback(getOnBackInvokedDispatcher(), this.backCallback);
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Pending callbacks are answered and the custom view closed before the WebView is
        // destroyed.
        denyPermissionRequest();
        cancelFileChooser();
        hideCustomView();
        if (Build.VERSION.SDK_INT >= 33 && this.backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backCallback);
        }
        if (this.fileExporter != null) {
            this.fileExporter.release();
        }
        if (this.webView != null) {
            // Detached from the layout before stopLoading and destroy, and the field nulled so
            // later calls see no WebView.
            this.rootLayout.removeView(this.webView);
            this.webView.stopLoading();
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; a missing or disallowed URL leaves the
        // current page untouched.
        setIntent(intent);
        String dataString = intent.getDataString();
        if (this.webView != null && UrlUtils.isAllowedUrl(dataString)) {
            this.webView.loadUrl(dataString);
        }
    }

    @Override // android.app.Activity
    public final void onPause() {
        if (this.webView != null) {
            this.webView.onPause();
            // Cookies are flushed to storage on every pause so the session survives the process
            // being killed.
            CookieManager.getInstance().flush();
        }
        super.onPause();
    }

    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 103 re-checks the pending web permission request now that the runtime permission dialog
        // has closed.
        if (requestCode == 103) {
            handlePermissionResult();
        }
        if (requestCode == 109) {
            // 109 stores push as enabled and notifies FeatureFlags only if notifications can be
            // posted; otherwise a long toast (1) reports the denial.
            if (FeatureFlags.canPostNotifications(this)) {
                getSharedPreferences("pillars_push_pilot", 0).edit().putBoolean("enabled", true).apply();
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                FeatureFlags.onPushEnabled(this);
            } else {
                Toast.makeText(this, R.string.push_permission_denied, 1).show();
            }
        }
        if (requestCode == 110) {
            FeatureFlags.onSettingsPermissionResult(this);
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override // android.app.Activity
    public final void onSaveInstanceState(Bundle bundle) {
        if (this.webView != null) {
            // Saved before super so onCreate can pass the same bundle to restoreState.
            this.webView.saveState(bundle);
        }
        super.onSaveInstanceState(bundle);
    }
}
