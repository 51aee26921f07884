/*
 * Returns the brand and model strings that Android reports in android.os.Build.
 */
package com.baidu.sso.device;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }
}
