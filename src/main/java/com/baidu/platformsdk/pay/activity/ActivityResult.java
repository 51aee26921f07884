package com.baidu.platformsdk.pay.activity;

import java.util.List;

/**
 * The activities read from the activity config file.
 */
public final class ActivityResult {
    /**
     * Parsed activity entries.
     */
    public List<ActivityItem> items;
}
