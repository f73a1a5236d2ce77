/* Stand-in for Firebase's executor registrar (not served): three lazily made scheduled executors. */
package com.google.firebase.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import f0.n_2;

public final class ExecutorsRegistrar {
    public static final n_2 a = new n_2(ExecutorsRegistrar::daemon);
    public static final n_2 b = new n_2(ExecutorsRegistrar::daemon);
    public static final n_2 c = new n_2(ExecutorsRegistrar::daemon);

    private static ScheduledExecutorService daemon() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "firebase-executor");
            thread.setDaemon(true);
            return thread;
        });
    }
}
