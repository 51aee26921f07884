/*
 * Runnable posted by StatsManager.flushNow that runs flush(true) on the singleton from the worker
 * thread and logs any failure.
 */
package com.baidu.sso.stats;

import com.baidu.sso.util.CommonUtil;

class DelayedFlushTask implements Runnable {
    final StatsManager owner;

    DelayedFlushTask(StatsManager statsManager) {
        this.owner = statsManager;
    }

    @Override
    public void run() {
        try {
            StatsManager.getInstance(this.owner.context).flush(true);
        } catch (Throwable e) {
            CommonUtil.logError(e);
        }
    }
}
