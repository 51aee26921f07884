/*
 * Wraps a Runnable so it can be skipped by flag or pulled off its handler: run checks cancelled
 * first, and cancel removes the queued post.
 */
package com.baidu.platformsdk.account;

import android.os.Handler;

/**
 * One delayed run of a task on a PendingTaskList's handler; a cancelled task never runs.
 */
final class PendingTask implements Runnable {
    boolean cancelled;
    private final Handler handler;
    private final Runnable task;

    PendingTask(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        if (!cancelled) {
            task.run();
        }
    }

    /**
     * Takes the run off the handler's queue if it has not started yet.
     */
    void cancel() {
        // This only dequeues; it does not set cancelled, and a run already in progress still
        // finishes.
        handler.removeCallbacks(this);
    }
}
