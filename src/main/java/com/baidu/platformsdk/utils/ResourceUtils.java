/*
 * Turns a resource name and type into an id through ResIdUtils.getResId, then reads that id from
 * the context's resources.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.res.ResIdUtils;

/**
 * Resource values looked up by name.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(Context context, String name) {
        return context.getString(ResIdUtils.getResId(context, name, "string"));
    }

    public static String getFormattedString(Context context, String name, Object... args) {
        // args fill the string's format placeholders as in String.format, e.g. %1$s.
        return context.getString(ResIdUtils.getResId(context, name, "string"), args);
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(ResIdUtils.getResId(context, name, "color"));
    }
}
