/*
 * Fixed decode and display settings: every field has one built-in value, and getDefault returns a
 * fresh instance each call.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;

/**
 * 图片的解码和显示选项
 */
public final class DisplayImageOptions {
    final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    final int imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
    final boolean cacheInMemory = true;
    final BitmapDisplayer postProcessor = new SimpleBitmapDisplayer();
    /**
     * Display goes through the same object as postProcessor.
     */
    final BitmapDisplayer displayer = postProcessor;

    public static DisplayImageOptions getDefault() {
        return new DisplayImageOptions();
    }
}
