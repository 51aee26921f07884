package com.baidu.platformsdk.pay.notice;

import com.baidu.platformsdk.pay.activity.ActivityLoader;

/**
 * Holds the loader used to fetch payment activities.
 */
public final class PayPrefs {
    public ActivityLoader config = new ActivityLoader();
}
