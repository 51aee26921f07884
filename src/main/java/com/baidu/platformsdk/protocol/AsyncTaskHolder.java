package com.baidu.platformsdk.protocol;

import android.content.Context;

import com.baidu.platformsdk.pay.activity.ActivityLoader;
import com.baidu.platformsdk.utils.ExecutorHolder;

import java.util.concurrent.ExecutorService;

/**
 * Holds a shared executor from ExecutorHolder and a helper that fetches activities. The
 * constructor is protected.
 */
public final class AsyncTaskHolder {
    static ExecutorService executor = ExecutorHolder.getExecutor();

    protected AsyncTaskHolder() {
    }

    static void loadActivities(Context context) {
        new ActivityLoader().fetchActivities(context);
    }

    /** Refreshes the cached activity list in the background (after the session step). */
    final void scheduleSync(Context context) {
        executor.submit(new AsyncTaskHolder$1(this, context));
    }

}
