/*
 * Each vendor check is a static method that probes that vendor's API, system property, package
 * feature or framework resource, and gives false when the probe fails. The shared instance only
 * holds the initialized and notch fields.
 */
package com.baidu.platformsdk.utils;

import android.content.res.Resources;
import android.os.Build;
import android.view.Window;

/**
 * Whether the screen has a notch, asked once in each vendor's own way; the result is kept in
 * the shared instance.
 */
public final class NotchHelper {
    public static final int sdkInt = Build.VERSION.SDK_INT;
    private static final NotchHelper INSTANCE = new NotchHelper();
    public boolean initialized;
    public boolean notch;

    private NotchHelper() {
    }

    public static NotchHelper getInstance() {
        return INSTANCE;
    }

    public static boolean huaweiNotch(Window window) {
        return invokeFlag("com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", null, null);
    }

    public static boolean miuiNotch() {
        // Only the exact value "1" counts; an unset or unreadable property comes back as "" and
        // gives false.
        return "1".equals(RomUtils.getProperty("ro.miui.notch"));
    }

    public static boolean vivoNotch(Window window) {
        return invokeFlag("android.util.FtFeature", "isFeatureSupport", int.class, 0x20);
    }

    public static boolean oppoNotch(Window window) {
        return window.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean samsungNotch(Window window) {
        Resources res = window.getContext().getResources();
        // getIdentifier returns 0 when the framework has no such string, and an empty cutout
        // string also counts as no notch.
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id != 0 && !res.getString(id).isEmpty();
    }

    private static boolean invokeFlag(String className, String method, Class<?> argType, Object arg) {
        try {
            Class<?> cls = Class.forName(className);
            // Both forms call a static method, so the receiver is null; a missing class or method
            // throws and gives false.
            Object result = argType == null ? cls.getMethod(method).invoke(null)
                    : cls.getMethod(method, argType).invoke(null, arg);
            // Boolean.TRUE.equals also turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            return false;
        }
    }
}
