/* Stand-in for Firebase's executor registrar, whose lazies firebase-common keeps package-private: three lazily made scheduled executors. */
package com.google.firebase.concurrent;

import com.google.firebase.components.Lazy;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Each lazy here makes one single-thread daemon scheduler, while Firebase's three executors differ
 * from each other.
 */
public final class ExecutorsRegistrar {
    public static final Lazy<ScheduledExecutorService> a = new Lazy<>(ExecutorsRegistrar::daemon);
    public static final Lazy<ScheduledExecutorService> b = new Lazy<>(ExecutorsRegistrar::daemon);
    public static final Lazy<ScheduledExecutorService> c = new Lazy<>(ExecutorsRegistrar::daemon);

    private static ScheduledExecutorService daemon() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "firebase-executor");
            thread.setDaemon(true);
            return thread;
        });
    }
}
