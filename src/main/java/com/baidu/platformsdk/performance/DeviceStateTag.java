/*
 * Builds a performance tag whose extension JSON records an elapsed-realtime reading and a boolean
 * device state. The upload request includes these tags only when the game config enables
 * device-state reporting.
 */
package com.baidu.platformsdk.performance;

import android.os.SystemClock;

import com.baidu.platformsdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备状态标记
 */
public final class DeviceStateTag extends PerformanceTag {
    private DeviceStateTag(int size) {
        super(size);
    }

    public static DeviceStateTag create2(int size) {
        return new DeviceStateTag(size);
    }

    public final PerformanceTag withState(boolean state) {
        long deviceTime = SystemClock.elapsedRealtime();
        try {
            final JSONObject extraJson = new JSONObject();
            extraJson.put("devicestart", String.valueOf(deviceTime));
            extraJson.put("state", state ? "1" : "0");
            // This replaces any extendJson set earlier instead of merging into it. Both values are
            // stored as strings; for example, state true with a reading of 5000 gives devicestart
            // "5000" and state "1".
            this.extendJson = extraJson;
        } catch (JSONException e) {
            new StringBuilder("build performance tag fail: ").append(deviceTime).append(",").append(state);
            LogUtils.printStackTrace();
        }
        return this;
    }
}
