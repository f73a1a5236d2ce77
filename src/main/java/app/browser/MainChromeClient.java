/*
 * Page requests that reach the activity: progress, fullscreen video, the file chooser (101),
 * camera and microphone permission (103) and new windows, which follow the navigation rule in the
 * one WebView.
 */
package app.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zaldevia.university.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class MainChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (activity.progressBar == null) return;
        activity.progressBar.setProgress(newProgress);
        activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.hideCustomView();
        activity.customView = view;
        activity.customViewCallback = callback;
        activity.rootLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        activity.hideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        activity.cancelFileChooser();
        activity.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            activity.startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            activity.cancelFileChooser();
        }
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        activity.denyPermissionRequest();
        String pageUrl = activity.webView == null ? null : activity.webView.getUrl();
        if (!UrlUtils.isSameOrigin(String.valueOf(request.getOrigin()), pageUrl)) {
            request.deny();
            return;
        }
        activity.pendingPermissionRequest = request;
        activity.permissionOrigin = pageUrl;
        activity.permissionNavigationId = activity.navigationId;
        List<String> missing = new ArrayList<>();
        for (String resource : request.getResources()) {
            String permission = resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE) ? "android.permission.RECORD_AUDIO" : resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE) ? "android.permission.CAMERA" : null;
            if (permission != null && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && !missing.contains(permission)) missing.add(permission);
        }
        if (missing.isEmpty()) activity.handlePermissionResult();
        else activity.requestPermissions(missing.toArray(new String[0]), 103);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (activity.pendingPermissionRequest == request) {
            activity.pendingPermissionRequest = null;
            activity.permissionOrigin = null;
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView.HitTestResult hit = view.getHitTestResult();
        String url = hit == null ? null : hit.getExtra();
        if (!MainActivity.shouldOverrideUrl(activity, url)) activity.webView.loadUrl(url);
        return false;
    }
}
