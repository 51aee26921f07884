/*
 * Gathers identity fields about the device and the host app for request bodies. Each value is a
 * plain string or a JSONObject under numeric-string keys. getPackageInfo is the one
 * package-manager lookup, shared by getAppVersion and getAppInfo. Failures are logged through
 * CommonUtil and replaced with "" or 0, so the other methods here return a value instead of
 * throwing.
 */
package com.baidu.sso.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.device.DeviceInfo;

import org.json.JSONObject;

public class AppUtil {
    /** The Android id, "" unless both privacy gates pass. */
    public static String getDeviceId(Context context) {
        // Both gates are checked before the settings read, so no id is touched when either one
        // fails; canCollect also requires the main process.
        if (!TokenPrefs.getInstance(context).isAccessAllowed() || !CommonUtil.canCollect(context)) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure returns null when no id is set, and this maps it to "" so callers get
        // one "missing" value.
        return id == null ? "" : id;
    }

    public static String getDeviceInfo(Context context) {
        try {
            JSONObject info = new JSONObject();
            info.put("0", DeviceInfo.getDeviceBrand(context));
            info.put("1", DeviceInfo.getDeviceModel(context));
            // The SDK level is put as a number, not text, so the JSON reads e.g. "2":30 and not
            // "2":"30".
            info.put("2", Build.VERSION.SDK_INT);
            return info.toString();
        } catch (Throwable t) {
            CommonUtil.logError(t);
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // "" covers both a failed lookup and a package that has no versionName.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Package, version name and version code of the host app. */
    public static JSONObject getAppInfo(Context context) {
        JSONObject info = new JSONObject();
        // Each put runs in order inside one try, so a failure part way returns the object with
        // only the keys put so far.
        try {
            info.put("0", context.getPackageName());
            info.put("1", getAppVersion(context));
            PackageInfo packageInfo = getPackageInfo(context);
            info.put("2", packageInfo == null ? 0 : packageInfo.versionCode);
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
        return info;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests no extra data; versionName and versionCode are filled anyway.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            CommonUtil.logError(t);
            return null;
        }
    }
}
