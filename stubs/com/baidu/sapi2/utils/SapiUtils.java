// Stand-in for the passport SDK's utilities (com.baidu.sapi2.utils): the client id is the device's CUID.
package com.baidu.sapi2.utils;

import android.content.Context;

import com.baidu.android.common.util.DeviceId;

public final class SapiUtils {
    public static String getClientId(Context context) {
        return DeviceId.getCUID(context);
    }
}
