/*
 * Wraps each posted Runnable in a PendingTask that shares one main-looper handler, and records
 * every one in tasks.
 */
package com.baidu.platformsdk.account;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The delayed tasks of a screen, run on the main thread; once the list is cancelled nothing more
 * is posted.
 */
final class PendingTaskList {
    boolean cancelled;
    final List<PendingTask> tasks = new ArrayList<PendingTask>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    void postDelayed(Runnable task, long delayMillis) {
        // Once cancelled, nothing is queued or recorded, and the call returns without a sign.
        if (cancelled) {
            return;
        }
        PendingTask pending = new PendingTask(handler, task);
        tasks.add(pending);
        handler.postDelayed(pending, delayMillis);
    }
}
