// Stand-in for the stats SDK's service (com.baidu.mobstat.StatService): records what it is told in the log; nothing is sent.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public final class StatService {
    private static final String TAG = "StatService";

    /**
     * This stub only logs the id, unlike the stats SDK, which reports it.
     */
    public static void setUserId(Context context, String userId) {
        Log.i(TAG, "user id: " + userId);
    }

    public static void setPushId(Context context, MtjConfig.PushPlatform platform, String pushId) {
        Log.i(TAG, "push id (" + platform + "): " + pushId);
    }
}
