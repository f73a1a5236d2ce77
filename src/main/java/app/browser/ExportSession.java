/*
 * Holds one export's state, shared between the main thread and the download or copy threads. It
 * carries a random token that the page script sends with each message, whether the data comes from
 * a page blob, the page origin, the name and type for the save picker, and the temp file with its
 * byte count.
 */
package app.browser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public final class ExportSession {
    public final String token = UUID.randomUUID().toString();
    public final boolean inline;
    public final String pageUrl;
    public String fileName;
    public String mimeType;
    public long totalSize = -1;
    public long bytesWritten;
    // The next chunk index that an inline export expects, from 0.
    public int nextIndex;
    public int status;
    public boolean completed;
    public File tempFile;
    public FileOutputStream output;

    public ExportSession(boolean inline, String pageUrl, String fileName, String mimeType) {
        this.inline = inline;
        this.pageUrl = pageUrl;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }
}
