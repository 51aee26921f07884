/*
 * Runs on the main thread and shows a decoded bitmap only if the view is still bound to the same
 * image key, so a late result never covers a newer image.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;

/**
 * 在主线程显示加载好的Bitmap；控件已改绑其他图片时放弃
 */
final class DisplayBitmapTask implements Runnable {
    private final Bitmap bitmap;
    private final ImageLoadingInfo loadingInfo;

    DisplayBitmapTask(Bitmap bitmap, ImageLoadingInfo loadingInfo) {
        this.bitmap = bitmap;
        this.loadingInfo = loadingInfo;
    }

    @Override
    public void run() {
        // A reused or rebound view returns a different loaded URL, which fails the equals test and
        // drops the bitmap; cacheKey must be non-null.
        if (loadingInfo.cacheKey.equals(ImageLoader.getInstance().getLoadedUrl(loadingInfo.imageView))) {
            loadingInfo.displayOptions.displayer.display(bitmap, loadingInfo.imageView);
        }
    }
}
