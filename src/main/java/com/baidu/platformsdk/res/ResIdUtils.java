/*
 * Looks up resource ids by name at run time; each typed helper forwards to getResId with its
 * resource type.
 */
package com.baidu.platformsdk.res;

import android.content.Context;

/**
 * Resource ids looked up by name in the host app's package.
 */
public final class ResIdUtils {

    private ResIdUtils() {
    }

    public static int getResId(Context context, String name, String type) {
        // getIdentifier searches the context's own package and returns 0 when no resource of that
        // name and type exists, so callers must check for 0; for example, getLayoutId(ctx, "x")
        // looks for layout x.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }
}
