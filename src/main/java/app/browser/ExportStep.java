/*
 * Runs one export step on the main thread, chosen by kind; each case hands the session back to
 * FileExporter, which checks whether it is still the pending export.
 */
package app.browser;

/**
 * Main-thread step of an export: 0 = inline export timed out, 1 = ask where to save, other = export failed.
 */
public final class ExportStep implements Runnable {
    public final int kind;
    public final FileExporter exporter;
    public final ExportSession session;

    public ExportStep(FileExporter exporter, ExportSession session, int kind) {
        this.kind = kind;
        this.exporter = exporter;
        this.session = session;
    }

    @Override
    public void run()  {
        switch (kind) {
            case 0:
            {
                // Only a still-pending, unfinished inline session is aborted, so a timeout that
                // fires after the export finished or was replaced does nothing.
                if (exporter.pending == session && !session.completed) exporter.abort(session);
                break;
            }
            case 1:
            {
                exporter.launchSaveDialog(session);
                break;
            }
            default:
                exporter.abort(session);
                break;
        }
    }
}
