/*
 * Lazily creates one tracker that keeps the package name and logs each event at info level under
 * "BDPlatformStat".
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records the SDK's named usage events (fire and forget) in the log under the host package.
 */
public final class StatTracker {
    private static StatTracker instance;
    private final String packageName;

    private StatTracker(String packageName) {
        this.packageName = packageName;
    }

    /**
     * synchronized stops two threads from creating two trackers; the package name of the first
     * context is kept and later contexts are ignored.
     */
    public static synchronized StatTracker getInstance(Context context) {
        if (instance == null) {
            instance = new StatTracker(context.getPackageName());
        }
        return instance;
    }

    public void track(String event) {
        Log.i("BDPlatformStat", packageName + " event: " + event);
    }
}
