/*
 * One process-wide timestamp is shared by every caller, so a click anywhere blocks clicks
 * everywhere for the interval.
 */
package com.baidu.platformsdk.utils;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click is allowed when the last allowed one is at least 500 ms old.
 */
public final class ClickUtils {
    private static final long MIN_INTERVAL = 500L;
    private static long lastClickTime;

    private ClickUtils() {
    }

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click has been allowed yet; for example, clicks at 1000 and 1300 ms allow
        // the first and refuse the second.
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
