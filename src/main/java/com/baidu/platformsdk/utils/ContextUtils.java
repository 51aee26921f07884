/*
 * Stateless helpers that read display metrics, configuration and secure settings from the Context
 * each call passes in, plus init, which stores the application context in a static field.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;

/**
 * Screen and device helpers. getOrientation gives ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0)
 * or SCREEN_ORIENTATION_PORTRAIT (1).
 */
public final class ContextUtils {
    private static Context appContext;

    private ContextUtils() {
    }

    /** Keeps the application context of the SDK's host. */
    public static void init(Context context) {
        // Stores the application-wide context rather than the one passed in, so an Activity passed
        // here is not retained.
        appContext = context.getApplicationContext();
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for example, 3
        // dip at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getOrientation(Context context) {
        // Any orientation other than landscape, including undefined, maps to portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The device's Android id, or null when the device has none. */
    public static String getDeviceInfo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
