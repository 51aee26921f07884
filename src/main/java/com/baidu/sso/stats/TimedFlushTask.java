/*
 * Runnable posted by scheduleFlush that runs flush(false) and stores the scheduling time as the
 * last flush time only when that flush succeeds. A failed attempt leaves the interval elapsed, so
 * the next scheduleFlush call posts again.
 */
package com.baidu.sso.stats;

import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.util.CommonUtil;

class TimedFlushTask implements Runnable {
    final StatsManager owner;
    final long timestamp;

    TimedFlushTask(StatsManager statsManager, long j) {
        this.owner = statsManager;
        this.timestamp = j;
    }

    @Override
    public void run() {
        try {
            if (this.owner.flush(false)) {
                TokenPrefs.getInstance(this.owner.context).setLastFlushTime(this.timestamp);
            }
        } catch (Throwable e) {
            CommonUtil.logError(e);
        }
    }
}
