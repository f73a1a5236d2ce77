// MainActivity's page requests: file chooser (101), camera/microphone permission (103).
package com.zaldevia.university;

import static android.Manifest.permission.*;
import static android.webkit.WebChromeClient.FileChooserParams.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.webkit.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageRequestsTest {
    /**
     * PICKED is a content URI from another authority. The chooser tests contrast it with the app's
     * own authorities and with file URIs.
     */
    static final String ORIGIN = "https://uni.portal.example", PICKED = "content://other/f";
    static final String VIDEO = PermissionRequest.RESOURCE_VIDEO_CAPTURE, AUDIO = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
    /**
     * Field initialisers give each test a fresh activity, launched with an empty intent.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    final MainActivity activity = controller.get();
    /**
     * Collects every array the page's file callback receives, null included, so a test can count
     * the deliveries.
     */
    final List<Uri[]> got = new ArrayList<>();

    /**
     * Stub permission request that records the activity's answer. grant keeps the granted
     * resources, and deny sets the denied flag.
     */
    static class PageRequest extends PermissionRequest {
        String origin; String[] resources, granted; boolean denied;
        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return resources; }
        public void grant(String[] grants) { granted = grants; }
        public void deny() { denied = true; }
    }

    WebChromeClient chromeClient() { return shadowOf(activity.webView).getWebChromeClient(); }

    /**
     * Opens a file chooser in the given mode. The params supply an empty intent and no accept
     * types, and every result is added to got.
     */
    void pick(int mode) {
        chromeClient().onShowFileChooser(activity.webView, got::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(); }
        });
    }

    /**
     * Opens one chooser, then clears got so that only the delivery caused by onActivityResult with
     * code 101 counts. It requires exactly one delivery and returns it, which is null when the
     * activity rejects the result. Codes follow Activity: -1 is RESULT_OK and 0 is
     * RESULT_CANCELED.
     */
    Uri[] result(int code, Intent data) {
        pick(MODE_OPEN);
        got.clear();
        activity.onActivityResult(101, code, data);
        assertEquals(1, got.size());
        return got.get(0);
    }

    Uri[] uri(String url) { return result(-1, new Intent().setData(Uri.parse(url))); }

    /**
     * The first clip item is PICKED and the remaining count - 1 items use url. For example,
     * clip(3, x) holds PICKED, x, x.
     */
    Uri[] clip(int count, String url) {
        var clipData = ClipData.newRawUri("", Uri.parse(PICKED));
        for (int i = 1; i < count; i++) clipData.addItem(new ClipData.Item(Uri.parse(url)));
        var intent = new Intent();
        intent.setClipData(clipData);
        return result(-1, intent);
    }

    PageRequest ask(String origin, String... resources) {
        var request = new PageRequest();
        request.origin = origin;
        request.resources = resources;
        chromeClient().onPermissionRequest(request);
        return request;
    }

    /**
     * Marks only the listed permissions as held, then completes the pending request with RESULT_OK
     * and no data. The activity's answer therefore depends on which permissions are held.
     */
    void answer(String... held) {
        shadowOf(activity).grantPermissions(held);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, null);
    }

    @Test
    public void chooserDeliversPick() {
        // A single picked URI is passed on unchanged. The chooser was started with code 101 and,
        // in MODE_OPEN, without EXTRA_ALLOW_MULTIPLE.
        assertEquals(asList(Uri.parse(PICKED)), asList(uri(PICKED)));
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertFalse(started.intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
    }

    @Test
    public void chooserRules() {
        pick(MODE_OPEN_MULTIPLE);
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Opening a second chooser while one is pending makes exactly one null delivery.
        pick(MODE_OPEN);
        assertEquals("[null]", "" + got);
        // 64 clip items are all passed on, but 65 reject the whole pick rather than trimming it.
        // One item from the app's own files authority rejects a mixed pick. The app's own
        // authority, file: URIs and a cancelled result also yield null.
        assertEquals(64, clip(64, PICKED).length);
        assertNull(clip(65, PICKED));
        assertNull(clip(3, "content://com.zaldevia.university.files/x"));
        assertNull(uri("content://com.zaldevia.university/x"));
        assertNull(uri("file:///x"));
        assertNull(result(0, new Intent().setData(Uri.parse(PICKED))));
        got.clear();
        // With checkActivities on, starting an unresolvable intent throws. When the chooser cannot
        // be started, the page's callback gets null at once.
        shadowOf(activity.getApplication()).checkActivities(true);
        pick(MODE_OPEN);
        assertEquals("[null]", "" + got);
    }

    @Test
    public void permissionGrantsHeld() {
        // A camera-plus-microphone request asks for CAMERA and RECORD_AUDIO in that order under
        // code 103. With only RECORD_AUDIO held, only the audio resource is granted. The trailing
        // slash on the origin still matches.
        PageRequest request = ask(ORIGIN + "/", VIDEO, AUDIO);
        var asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(103, asked.requestCode);
        assertEquals(asList(CAMERA, RECORD_AUDIO), asList(asked.requestedPermissions));
        answer(RECORD_AUDIO);
        assertArrayEquals(new String[] {AUDIO}, request.granted);
    }

    @Test
    public void permissionDenials() {
        // With nothing held the request is denied. A request from another origin is denied at
        // once, without asking.
        PageRequest request = ask(ORIGIN, AUDIO);
        answer();
        assertTrue(request.denied);
        assertTrue(ask("https://x.example", VIDEO).denied);
        // A page start between asking and answering makes the answer stale, so the request is
        // denied even though CAMERA is held by then.
        request = ask(ORIGIN, VIDEO);
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, ORIGIN, null);
        answer(CAMERA);
        assertTrue(request.denied);
        // Once CAMERA is held, a new video request is granted straight away.
        assertNotNull(ask(ORIGIN, VIDEO).granted);
        // A newer request while one is pending denies the older one.
        request = ask(ORIGIN, AUDIO);
        ask(ORIGIN, VIDEO);
        assertTrue(request.denied);
        answer();
        // Destroying the activity denies a request still waiting.
        PageRequest last = ask(ORIGIN, AUDIO);
        controller.pause().stop().destroy();
        assertTrue(last.denied);
    }
}
