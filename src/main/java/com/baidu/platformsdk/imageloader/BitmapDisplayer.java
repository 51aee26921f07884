/*
 * Each hook takes a Bitmap and returns one; display also receives an ImageView.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 处理并显示Bitmap
 */
public interface BitmapDisplayer {

    Bitmap process(Bitmap bitmap);

    Bitmap display(Bitmap bitmap, ImageView imageView);
}
