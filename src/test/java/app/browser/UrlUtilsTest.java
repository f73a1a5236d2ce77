/* UrlUtils rules of issues 3 and 5, grouped. */
package app.browser;

import static app.browser.UrlUtils.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    static final String H = "https://uni.portal.example", U = H + "/university/";

    @Test
    public void navigationRules() {
        assertEquals(H, getOrigin("HTTPS://Uni.Portal.EXAMPLE/a"));
        assertEquals("http://a.b:81", getOrigin("http://a.b:81/x"));
        for (String u : new String[] {null, "ftp://a.b/", "https:///x"}) assertNull(getOrigin(u));
        assertTrue(isAllowedUrl(H + "/x"));
        for (String u : new String[] {"http://uni.portal.example/", H + ":444/", H + ".a.b/"}) assertFalse(u, isAllowedUrl(u));
        assertTrue(isSameOrigin("https://a.b/x", "HTTPS://A.b/y"));
        assertFalse(isSameOrigin(H, "http://uni.portal.example") | isSameOrigin(H, H + ":444") | isSameOrigin(null, null));
        for (String u : new String[] {"http://a.b/", H, "MAILTO:a@b.c", "tel:1"}) assertTrue(isExternalUrl(u));
        for (String u : new String[] {null, "javascript:x", "intent://x", "file:///x", "blob:" + H})
            assertFalse(u, isExternalUrl(u));
    }

    @Test
    public void jobAlertUrl() {
        for (String p : new String[] {"undergraduate", "alumni", "candidate-stage"})
            assertEquals(U + p + "?tenant=a%20b%26c#university-job-alerts", normalizeJobAlertUrl(U + p + "?x=1&tenant=a%20b%26c#t"));
        for (String u : new String[] {null, U + "alumni", U + "alumni?tenant=a&tenant=b", "https://a.b/university/alumni?tenant=a", U + "alumni/x?tenant=a"})
            assertNull(u, normalizeJobAlertUrl(u));
    }
}
