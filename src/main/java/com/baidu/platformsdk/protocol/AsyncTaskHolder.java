/*
 * Refreshes the activity list off the calling thread: scheduleSync wraps the context in a SyncTask
 * and submits it to the shared executor, whose run calls loadActivities.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

import com.baidu.platformsdk.pay.activity.ActivityLoader;
import com.baidu.platformsdk.utils.ExecutorHolder;

import java.util.concurrent.ExecutorService;

public final class AsyncTaskHolder {
    /**
     * Shared executor taken once from ExecutorHolder when the class loads.
     */
    static ExecutorService executor = ExecutorHolder.getExecutor();

    protected AsyncTaskHolder() {
    }

    static void loadActivities(Context context) {
        new ActivityLoader().fetchActivities(context);
    }

    /** Refreshes the cached activity list in the background (after the session step). */
    final void scheduleSync(Context context) {
        // Returns at once without waiting; the Future from submit is not kept.
        executor.submit(new SyncTask(this, context));
    }

    static final class SyncTask implements Runnable {
        final AsyncTaskHolder holder;
        final  Context context;

        SyncTask(AsyncTaskHolder holder, Context context) {
            this.holder = holder;
            this.context = context;
        }

        @Override
        public final void run() {

            AsyncTaskHolder.loadActivities(context);
        }
    }
}
