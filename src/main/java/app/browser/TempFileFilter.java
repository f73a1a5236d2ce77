/*
 * Matches the cache files that DownloadTask creates, by their name prefix, so that FileExporter
 * can remove stale ones.
 */
package app.browser;

import java.io.File;
import java.io.FilenameFilter;

public final class TempFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("uni-export-");
    }
}
