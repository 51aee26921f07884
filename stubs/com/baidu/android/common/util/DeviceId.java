// Stand-in for the common library's device id (com.baidu.android.common.util.DeviceId): a stable CUID hashed from ANDROID_ID and the device model.
package com.baidu.android.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.baidu.android.common.security.MD5Util;

public final class DeviceId {
    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.toMd5((androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL).getBytes(), true);
    }
}
