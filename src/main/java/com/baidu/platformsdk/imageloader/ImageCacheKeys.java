/*
 * Builds a cache key as uri_WIDTHxHEIGHT, e.g. "a.png_100x50"; the displayer's
 * getClass().getName() is appended to the URI unless it equals the tested string.
 */
package com.baidu.platformsdk.imageloader;

public final class ImageCacheKeys {
    public static String generateKey(String imageUri, ImageSize targetSize, DisplayImageOptions options) {
        return options.displayer.getClass().getName().equals("SimpleBitmapDisplayer") ? String.format("%1$s_%2$dx%3$d", imageUri, targetSize.width, targetSize.height)
                : String.format("%1$s_%2$dx%3$d", imageUri + options.displayer.getClass().getName(), targetSize.width, targetSize.height);
    }
}
