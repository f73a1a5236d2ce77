/* UrlUtils rules, grouped. */
package app.browser;

import static app.browser.UrlUtils.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    static final String ORIGIN = "https://uni.portal.example", UNIVERSITY = ORIGIN + "/university/";

    @Test
    public void navigationRules() {
        assertEquals(ORIGIN, getOrigin("HTTPS://Uni.Portal.EXAMPLE/a"));
        assertEquals("http://a.b:81", getOrigin("http://a.b:81/x"));
        for (String url : new String[] {null, "ftp://a.b/", "https:///x"}) assertNull(getOrigin(url));
        assertTrue(isAllowedUrl(ORIGIN + "/x"));
        for (String url : new String[] {"http://uni.portal.example/", ORIGIN + ":444/", ORIGIN + ".a.b/"}) assertFalse(url, isAllowedUrl(url));
        assertTrue(isSameOrigin("https://a.b/x", "HTTPS://A.b/y"));
        assertFalse(isSameOrigin(ORIGIN, "http://uni.portal.example") | isSameOrigin(ORIGIN, ORIGIN + ":444") | isSameOrigin(null, null));
        for (String url : new String[] {"http://a.b/", ORIGIN, "MAILTO:a@b.c", "tel:1"}) assertTrue(isExternalUrl(url));
        for (String url : new String[] {null, "javascript:x", "intent://x", "file:///x", "blob:" + ORIGIN})
            assertFalse(url, isExternalUrl(url));
    }

    @Test
    public void jobAlertUrl() {
        for (String page : new String[] {"undergraduate", "alumni", "candidate-stage"})
            assertEquals(UNIVERSITY + page + "?tenant=a%20b%26c#university-job-alerts", normalizeJobAlertUrl(UNIVERSITY + page + "?x=1&tenant=a%20b%26c#t"));
        for (String url : new String[] {null, UNIVERSITY + "alumni", UNIVERSITY + "alumni?tenant=a&tenant=b", "https://a.b/university/alumni?tenant=a", UNIVERSITY + "alumni/x?tenant=a"})
            assertNull(url, normalizeJobAlertUrl(url));
    }
}
