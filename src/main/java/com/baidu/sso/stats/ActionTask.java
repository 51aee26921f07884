/*
 * Runnable that reacts to a broadcast action handed over from SsoReceiver: one custom action runs
 * CommonUtil's scheduled handling, and a connectivity change retries a pending token result.
 */
package com.baidu.sso.stats;

import android.content.Context;

import com.baidu.sso.config.RetryState;
import com.baidu.sso.token.ResultDispatcher;
import com.baidu.sso.util.CommonUtil;

class ActionTask implements Runnable {
    final SsoReceiver owner;
    final String action;
    final Context context;

    ActionTask(SsoReceiver receiver, String str, Context context) {
        this.owner = receiver;
        this.action = str;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if ("sso_action_t_m".equals(this.action)) {
                CommonUtil.handleScheduledAction(this.context);
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(this.action) && CommonUtil.getNetworkType(this.context) != 0 && RetryState.getInstance(this.context).isPending()) {
                ResultDispatcher.getInstance().retry(this.context.getApplicationContext(), false);
            }
        } catch (Throwable th) {
            CommonUtil.logError(th);
        }
    }
}
