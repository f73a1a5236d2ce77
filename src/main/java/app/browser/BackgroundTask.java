/*
 * Runs one of three background jobs chosen by kind, casting owner and the two arguments to what
 * that job needs. Kind 0 copies an export's temp file to the content URI the user picked and posts
 * a FinishTask with the outcome. Kind 1 passes an intent to a handler and always completes a
 * callback. Other kinds look up a transport backend by name, decorate the payload and schedule it
 * inside the guard's critical section. The four-argument constructor fixes kind 2 and keeps no
 * reference to the factory it receives.
 */
package app.browser;

import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import backend.TransportBackend;
import callbacks.ScheduleTask;
import cct.CctBackend;
import app.components.ServiceComponentFactory;
import guard.SynchronizationGuard;
import messaging.IntentHandler;
import scheduling.EventDispatcher;
import store.EventStore;
import tasks.CompletionCallback;
import transport.EventPayload;
import transport.TransportContext;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg1;
    public final Object arg2;

    public BackgroundTask(Object owner, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public BackgroundTask(EventDispatcher dispatcher, TransportContext context, ServiceComponentFactory serviceComponentFactory, EventPayload payload) {
        this.kind = 2;
        this.owner = dispatcher;
        this.arg1 = context;
        this.arg2 = payload;
    }

    @Override
    public void run()  {
        switch (kind) {
            case 0:
            {
                ExportSession session = (ExportSession) arg1;
                Uri uri = (Uri) arg2;
                FileExporter exporter = (FileExporter) owner;
                boolean success = false;
                try (
                    InputStream input = Files.newInputStream(session.tempFile.toPath());
                    OutputStream output = exporter.activity.getContentResolver().openOutputStream(uri, "w")
                ) {
                    // openOutputStream may return null; that case is counted as a failed copy.
                    if (output == null) throw new IllegalStateException("output");
                    byte[] buffer = new byte[32_768];
                    int read;
                    while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
                    // success is set after the whole file is copied; any exception, also one from
                    // closing the streams afterwards, leaves it false, and FinishTask is posted
                    // either way.
                    success = true;
                } catch (Exception ignored) {
                    success = false;
                }
                // The outcome goes back to the main thread, where FinishTask clears the pending
                // slot and deletes the temp file.
                exporter.mainHandler.post(new FinishTask(exporter, session, success));
                break;
            }
            case 1:
            {
                Intent intent = (Intent) arg1;
                CompletionCallback callback = (CompletionCallback) arg2;
                IntentHandler handler = (IntentHandler) owner;
                try {
                    handler.handleIntent(intent);
                } finally {
                    // setResult runs even when handleIntent throws, so anything waiting on the
                    // callback is released while the exception still propagates.
                    callback.setResult(null);
                }
                break;
            }
            default:
            {
                TransportContext transportContext = (TransportContext) arg1;
                String name = transportContext.backendName;
                EventPayload event = (EventPayload) arg2;
                EventDispatcher eventDispatcher = (EventDispatcher) owner;
                Logger logger = EventDispatcher.LOGGER;
                try {
                    // Backends are found by the context's backend name.
                    TransportBackend backend = eventDispatcher.backendRegistry.get(name);
                    if (backend == null) {
                        String message = "Transport backend '" + name + "' is not registered";
                        logger.warning(message);
                    } else {
                        // The backend is cast to CctBackend; a registered backend of another type
                        // throws ClassCastException, which is caught and logged below.
                        EventPayload decorated = ((CctBackend) backend).decorate(event);
                        SynchronizationGuard guard = eventDispatcher.guard;
                        // The guard, cast to EventStore, runs the scheduling task as a critical
                        // section.
                        ScheduleTask task = new ScheduleTask(eventDispatcher, transportContext, decorated);
                        ((EventStore) guard).runCriticalSection(task);
                    }
                } catch (Exception e) {
                    // Failures end here with a warning and are not rethrown.
                    logger.warning("Error scheduling event " + e.getMessage());
                }
                break;
            }
        }
    }
}
