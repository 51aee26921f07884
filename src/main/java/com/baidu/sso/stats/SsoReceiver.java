/*
 * Moves every broadcast off the main thread: onReceive only queues an ActionTask on the stats
 * worker and returns, so the work runs after the broadcast has been handled.
 */
package com.baidu.sso.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the "sso_action_t_m" alarm and network changes; the work runs on the stats thread.
 */
public class SsoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WorkerThread.getHandler().post(new ActionTask(this, intent.getAction(), context.getApplicationContext()));
    }
}
