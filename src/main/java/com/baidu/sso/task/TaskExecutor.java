/*
 * Eager singleton over a cached thread pool: each submit hands the task to a pool thread, reusing
 * idle ones, so tasks may run at the same time and in any order.
 */
package com.baidu.sso.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    /** Runs the task on a pool thread and returns at once. */
    public void submit(final Task task) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from execute ends this run on the pool thread; submit has already
                // returned and never sees it.
                task.execute();
            }
        });
    }
}
