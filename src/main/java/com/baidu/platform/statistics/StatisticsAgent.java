/*
 * A lazily created singleton whose init only forces that creation. onEvent is static and goes
 * straight to StatTracker, so it works whether or not init ran.
 */
package com.baidu.platform.statistics;

import android.content.Context;

import com.baidu.platformsdk.utils.StatTracker;

/**
 * Event statistics of the H5 platform (float window, login ad, exit dialog); events are recorded
 * through StatTracker.
 */
public final class StatisticsAgent {
    private static StatisticsAgent instance;

    private StatisticsAgent() {
    }

    /**
     * Synchronized so that two threads calling it first never create two instances.
     */
    public static synchronized StatisticsAgent getInstance() {
        if (instance == null) {
            instance = new StatisticsAgent();
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    public static void onEvent(Context context, String eventId) {
        StatTracker.getInstance(context).track(eventId);
    }
}
