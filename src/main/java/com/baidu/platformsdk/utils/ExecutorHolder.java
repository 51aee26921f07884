/*
 * One static daemon ThreadFactory names every thread "bdp-worker" and lets the process exit while
 * tasks remain queued; SHARED is built from it once, when the class loads.
 */
package com.baidu.platformsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background executors on daemon threads. The shared one runs its tasks one after another
 * (session step, file loads); newExecutor gives a caller its own, which it may shut down.
 */
public final class ExecutorHolder {
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "bdp-worker");
            thread.setDaemon(true);
            return thread;
        }
    };
    /**
     * Shutting SHARED down would make every later submit throw RejectedExecutionException for all
     * of its callers.
     */
    private static final ExecutorService SHARED = newExecutor();

    private ExecutorHolder() {
    }

    public static ExecutorService getExecutor() {
        return SHARED;
    }

    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(DAEMON);
    }
}
