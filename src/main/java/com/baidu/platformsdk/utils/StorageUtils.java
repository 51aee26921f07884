/*
 * True only when external storage is mounted writable; a read-only mount gives false.
 */
package com.baidu.platformsdk.utils;

import android.os.Environment;

/**
 * State of the shared external storage.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
