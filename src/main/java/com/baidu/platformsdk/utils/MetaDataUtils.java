/*
 * Reads one int from the host app's manifest meta-data through PackageManager.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Values of the host app's manifest meta-data.
 */
public final class MetaDataUtils {

    private MetaDataUtils() {
    }

    /** The int meta-data value of key, or -1 when it is absent. */
    public static int getMetaInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getInt also gives -1 when the key holds a value that is not an int, such as text, so
            // -1 can mean absent, wrong type, or a stored -1.
            return info.metaData == null ? -1 : info.metaData.getInt(key, -1);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
