/*
 * Displayer that leaves the bitmap unchanged in process and, in display, sets it on the ImageView
 * and returns it.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class SimpleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public final Bitmap process(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public final Bitmap display(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }
}
