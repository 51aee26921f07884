/*
 * Decides on each call, from TokenPrefs, whether the stats flush is due; nothing is cached, so
 * changes to the stored values take effect at once.
 */
package com.baidu.sso.config;

import android.content.Context;

import com.baidu.sso.util.CommonUtil;

/**
 * Whether network work is owed: the periodic stats flush is overdue.
 */
public class RetryState {
    private final Context context;

    private RetryState(Context context) {
        this.context = context;
    }

    public static RetryState getInstance(Context context) {
        return new RetryState(context);
    }

    public boolean isPending() {
        TokenPrefs prefs = TokenPrefs.getInstance(context);
        // Due when the time since the last flush reaches the interval times
        // CommonUtil.intervalUnitMillis; with no flush stored, the last time reads as 0, so a
        // flush is due at once.
        return System.currentTimeMillis() - prefs.getLastFlushTime() >= prefs.getFlushInterval() * CommonUtil.intervalUnitMillis;
    }
}
