/*
 * Writes small values into two private SharedPreferences files: flags under short keys in
 * "bdp_pref", and real-name JSON in "bdp_realname" keyed by oauthId. Every write uses apply, which
 * updates the in-memory copy at once and saves to disk in the background, so a read right after
 * the write already sees the new value.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small values the SDK keeps on the device: the "bdp_pref" flags and the real-name results.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Version code of the host app; 0 when it cannot be read. */
    public static int getAppVersion(Context context) {
        try {
            // versionCode of the app's own package; flags 0 asks for no extra package data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Keeps the real-name result (json) of the account oauthId. */
    public static void saveAuthInfo(Context context, String oauthId, String json) {
        context.getSharedPreferences("bdp_realname", Context.MODE_PRIVATE).edit().putString(oauthId, json).apply();
    }

    /** Time of the last announcement fetch, read back as "larm" by AnnouncementIntervalCallback. */
    public static void setLastAnnouncementTime(Context context, long time) {
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit().putLong("larm", time).apply();
    }

    /** The auto-login flag "al", read back by RecordCache. */
    public static void saveFlag(Context context, Boolean flag) {
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit().putBoolean("al", flag).apply();
    }
}
