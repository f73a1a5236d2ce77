/* Safe file names and MIME types for exports, and the messaging preferences file. */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class FileUtils {
    private static final int MAX_NAME_LENGTH = 120;

    /** A name without path parts or characters that file names can't hold, trimmed and bounded; "download" when nothing is left. */
    public static String sanitizeFileName(String name) {
        String base = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        StringBuilder builder = new StringBuilder();
        for (char c : base.toCharArray()) builder.append(c < 0x20 || c == 0x7f || ":*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        String result = builder.toString().replaceAll("^[ .]+|[ .]+$", "");
        if (result.length() > MAX_NAME_LENGTH) {
            int dot = result.lastIndexOf('.');
            String extension = dot > 0 && result.length() - dot <= 16 ? result.substring(dot) : "";
            result = result.substring(0, MAX_NAME_LENGTH - extension.length()) + extension;
        }
        return result.isEmpty() ? "download" : result;
    }

    /** The lower-cased type/subtype without parameters; application/octet-stream when missing or malformed. */
    public static String normalizeMimeType(String type) {
        String result = type == null ? "" : type.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
        return result.matches("[a-z0-9!#$&^_.+-]+/[a-z0-9!#$&^_.+-]+") ? result : "application/octet-stream";
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
