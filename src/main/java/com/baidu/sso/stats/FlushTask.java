/*
 * Runnable that StatsManager.logEvent posts to the worker thread to upload stored events with
 * flush(true), logging any error.
 */
package com.baidu.sso.stats;

import com.baidu.sso.util.CommonUtil;

class FlushTask implements Runnable {
    final StatsManager owner;

    FlushTask(StatsManager statsManager) {
        this.owner = statsManager;
    }

    @Override
    public void run() {
        try {
            this.owner.flush(true);
        } catch (Throwable e) {
            CommonUtil.logError(e);
        }
    }
}
