/*
 * Gates reads of device data behind two checks, the token preferences' access flag and then
 * CommonUtil.canCollect, and returns null or an empty string when either refuses. The id lookup
 * keeps its result in a static field, while getDeviceId and getDeviceInfo pass straight to AppUtil
 * without either check.
 */
package com.baidu.sso.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.device2.DeviceIdManager;
import com.baidu.sso.util.AppUtil;
import com.baidu.sso.util.CommonUtil;

import java.io.File;

public class DeviceUtils {
    /**
     * Holds the first non-empty id from DeviceIdManager for the life of the process; an empty
     * result is not kept, so the next call asks the manager again.
     */
    private static String cachedId;

    public static File getFile(Context context, String str) {
        if (!TokenPrefs.getInstance(context).isAccessAllowed()) {
            return null;
        }
        if (CommonUtil.canCollect(context)) {
            return new File(str);
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        return AppUtil.getDeviceId(context);
    }

    public static String getCachedId(Context context) {
        if (!TokenPrefs.getInstance(context).isAccessAllowed()) {
            return "";
        }
        // The cache is read after the access check but before canCollect, so once filled it is
        // returned even if collection is refused later.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        if (!CommonUtil.canCollect(context)) {
            return "";
        }
        // The manager is initialized with the application context before each fetch, which happens
        // only while the cache is still empty.
        DeviceIdManager.getInstance().init(context.getApplicationContext(), null);
        cachedId = DeviceIdManager.getInstance().getDeviceId();
        return cachedId;
    }

    public static String getSystemSetting(Context context, String str) {
        if (!TokenPrefs.getInstance(context).isAccessAllowed()) {
            return "";
        }
        if (!CommonUtil.canCollect(context)) {
            return "";
        }
        // Settings.System.getString yields null for a key with no value, so callers can get null
        // here as well as the empty string.
        return Settings.System.getString(context.getContentResolver(), str);
    }

    public static String getDeviceInfo(Context context) {
        return AppUtil.getDeviceInfo(context);
    }
}
