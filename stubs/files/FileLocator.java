/* Stand-in for the Play services file helper (not served): the app's no-backup directory. */
package files;

import android.content.Context;

import java.io.File;

public final class FileLocator {
    public static File noBackupDir(Context context) {
        return context.getNoBackupFilesDir();
    }
}
