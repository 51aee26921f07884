/*
 * Each get call returns a new logger, and log writes at debug level under its tag.
 */
package com.baidu.platform.util;

import android.util.Log;

/**
 * Debug log lines under one tag.
 */
public final class DebugLog {
    private final String tag;

    private DebugLog(String tag) {
        this.tag = tag;
    }

    public static DebugLog get(String tag) {
        return new DebugLog(tag);
    }

    public void log(String msg) {
        Log.d(tag, msg);
    }
}
