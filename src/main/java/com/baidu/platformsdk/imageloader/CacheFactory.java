/*
 * Static helpers that build the default caches: a DiskImageCache in a "uil-images" folder under
 * the app's cache directory, and an LruBitmapCache.
 */
package com.baidu.platformsdk.imageloader;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 创建默认的磁盘缓存和内存缓存
 */
final class CacheFactory {

    /**
     * The cache goes under the app's own cache directory, which needs no storage permission.
     */
    static ImageCache createDiskCache(Context context, FileNameGenerator generator, int size, int count) {
        try {
            return new DiskImageCache(new File(context.getCacheDir(), "uil-images"), null, generator, size, count);
        } catch (IOException e) {
            // An IOException from the disk cache is rethrown unchecked, so a cache that cannot
            // open fails the caller at once.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A size of 0 or less means an eighth of the app's memory class.
     */
    static BitmapCache createMemoryCache(Context context, int size) {
        if (size <= 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // For example, a 128 MB memory class gives 128 * 1024 * 1024 / 8 = 16777216 bytes,
            // that is 16 MB.
            size = am.getMemoryClass() * 1024 * 1024 / 8;
        }
        return new LruBitmapCache(size);
    }
}
