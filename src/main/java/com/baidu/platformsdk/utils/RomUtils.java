/*
 * Caches the lower-cased manufacturer for the vendor tests, and reads system properties through
 * the hidden SystemProperties class by reflection.
 */
package com.baidu.platformsdk.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Which vendor's system the device runs, and its system properties.
 */
public final class RomUtils {
    /**
     * Stays "" until init runs, so every isX check is false before then.
     */
    private static String manufacturer = "";

    private RomUtils() {
    }

    public static void init() {
        // Locale.US keeps the lower-casing independent of the device language, which could
        // otherwise change letters such as "I"; contains then matches the maker's name in any
        // letter case.
        manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    public static boolean isHuawei() {
        return manufacturer.contains("huawei");
    }

    public static boolean isOppo() {
        return manufacturer.contains("oppo");
    }

    public static boolean isSamsung() {
        return manufacturer.contains("samsung");
    }

    /** The system property key, or "" when it is unset or cannot be read. */
    public static String getProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
