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
    static final String O = "https://uni.portal.example", C = "content://other/f";
    static final String V = PermissionRequest.RESOURCE_VIDEO_CAPTURE, A = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
    final ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    final MainActivity a = ac.get();
    final List<Uri[]> got = new ArrayList<>();

    static class Req extends PermissionRequest {
        String o; String[] r, granted; boolean denied;
        public Uri getOrigin() { return Uri.parse(o); }
        public String[] getResources() { return r; }
        public void grant(String[] g) { granted = g; }
        public void deny() { denied = true; }
    }

    WebChromeClient c() { return shadowOf(a.webView).getWebChromeClient(); }

    void pick(int mode) {
        c().onShowFileChooser(a.webView, got::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(); }
        });
    }

    Uri[] result(int code, Intent data) {
        pick(MODE_OPEN);
        got.clear();
        a.onActivityResult(101, code, data);
        assertEquals(1, got.size());
        return got.get(0);
    }

    Uri[] uri(String u) { return result(-1, new Intent().setData(Uri.parse(u))); }

    Uri[] clip(int n, String u) {
        var d = ClipData.newRawUri("", Uri.parse(C));
        for (int i = 1; i < n; i++) d.addItem(new ClipData.Item(Uri.parse(u)));
        var i = new Intent();
        i.setClipData(d);
        return result(-1, i);
    }

    Req ask(String o, String... r) {
        var q = new Req();
        q.o = o;
        q.r = r;
        c().onPermissionRequest(q);
        return q;
    }

    void answer(String... held) {
        shadowOf(a).grantPermissions(held);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, null);
    }

    @Test
    public void chooserDeliversPick() {
        assertEquals(asList(Uri.parse(C)), asList(uri(C)));
        var s = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, s.requestCode);
        assertFalse(s.intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
    }

    @Test
    public void chooserRules() {
        pick(MODE_OPEN_MULTIPLE);
        assertTrue(shadowOf(a).getNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        pick(MODE_OPEN);
        assertEquals("[null]", "" + got);
        assertEquals(64, clip(64, C).length);
        assertNull(clip(65, C));
        assertNull(clip(3, "content://com.zaldevia.university.files/x"));
        assertNull(uri("content://com.zaldevia.university/x"));
        assertNull(uri("file:///x"));
        assertNull(result(0, new Intent().setData(Uri.parse(C))));
        got.clear();
        shadowOf(a.getApplication()).checkActivities(true);
        pick(MODE_OPEN);
        assertEquals("[null]", "" + got);
    }

    @Test
    public void permissionGrantsHeld() {
        Req q = ask(O + "/", V, A);
        var p = shadowOf(a).getLastRequestedPermission();
        assertEquals(103, p.requestCode);
        assertEquals(asList(CAMERA, RECORD_AUDIO), asList(p.requestedPermissions));
        answer(RECORD_AUDIO);
        assertArrayEquals(new String[] {A}, q.granted);
    }

    @Test
    public void permissionDenials() {
        Req q = ask(O, A);
        answer();
        assertTrue(q.denied);
        assertTrue(ask("https://x.example", V).denied);
        q = ask(O, V);
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, O, null);
        answer(CAMERA);
        assertTrue(q.denied);
        assertNotNull(ask(O, V).granted);
        q = ask(O, A);
        ask(O, V);
        assertTrue(q.denied);
        answer();
        Req r = ask(O, A);
        ac.pause().stop().destroy();
        assertTrue(r.denied);
    }
}
