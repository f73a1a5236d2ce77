/*
 * URL rules of the app: which origin is shown in place, how an origin is read from a URL, which
 * URLs other apps may open, and the job alerts address of a portal page.
 */
package app.browser;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class UrlUtils {
    /** The portal origin that the app shows in place. */
    public static final Set<String> ALLOWED_ORIGINS = Collections.singleton("https://uni.portal.example");

    private static final List<String> JOB_ALERT_PATHS = Arrays.asList("/university/undergraduate", "/university/alumni", "/university/candidate-stage");

    /** "scheme://host[:port]", lower-cased, for http and https URLs; null otherwise. */
    public static String getOrigin(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null || host.isEmpty()) return null;
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) return null;
        int port = uri.getPort();
        return scheme + "://" + host.toLowerCase(Locale.ROOT) + (port == -1 ? "" : ":" + port);
    }

    /** An https URL on one of the allowed origins, all of which are https. */
    public static boolean isAllowedUrl(String url) {
        return ALLOWED_ORIGINS.contains(getOrigin(url));
    }

    public static boolean isSameOrigin(String first, String second) {
        String origin = getOrigin(first);
        return origin != null && origin.equals(getOrigin(second));
    }

    /** http and https URLs with a host, mailto and tel: what openExternalUrl hands to other apps. */
    public static boolean isExternalUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null) return false;
        scheme = scheme.toLowerCase(Locale.ROOT);
        return scheme.equals("mailto") || scheme.equals("tel") || getOrigin(url) != null;
    }

    /** The job alerts URL of a portal page with a job alerts path and exactly one tenant; null otherwise. */
    public static String normalizeJobAlertUrl(String url) {
        if (!isAllowedUrl(url)) return null;
        Uri uri = Uri.parse(url);
        List<String> tenants = uri.getQueryParameters("tenant");
        if (!JOB_ALERT_PATHS.contains(uri.getPath()) || tenants.size() != 1) return null;
        return getOrigin(url) + uri.getPath() + "?tenant=" + Uri.encode(tenants.get(0)) + "#university-job-alerts";
    }
}
