package com.baidu.platformsdk.protocol;

import android.content.Context;

/**
 * Runnable that fetches activities for the captured context when run.
 */
final class AsyncTaskHolder$1 implements Runnable {
    final AsyncTaskHolder holder;
    final  Context context;

    AsyncTaskHolder$1(AsyncTaskHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void run() {

        AsyncTaskHolder.loadActivities(context);
    }
}
