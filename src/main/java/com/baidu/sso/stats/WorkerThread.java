/*
 * Starts one HandlerThread on first use and hands out its Handler; posted work runs in order on
 * that thread, which is never quit.
 */
package com.baidu.sso.stats;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one background thread the stats flushes run on, one after another.
 */
class WorkerThread {
    private static Handler handler;

    /**
     * Synchronized so two first calls cannot start two threads.
     */
    static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("sso_stats");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
