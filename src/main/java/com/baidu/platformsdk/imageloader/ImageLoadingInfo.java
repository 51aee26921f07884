/*
 * Carries one request's view, target size, options, listener, URI lock and keys to DiskLoadTask
 * and NetworkLoadTask.
 */
package com.baidu.platformsdk.imageloader;

import android.net.Uri;
import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 图片加载任务的载体<br>
 * 包含了目标{@link ImageView}的引用，用于Bitmap的显示
 * 
 */
public final class ImageLoadingInfo {

    final String encodedUri;
    final String cacheKey;
    final ImageView imageView;
    final ImageSize targetSize;
    final DisplayImageOptions displayOptions;
    final ImageLoadingListener listener;
    final ReentrantLock lock;

    public ImageLoadingInfo(String uri, ImageView imageView, ImageSize targetSize, DisplayImageOptions options,
            ImageLoadingListener listener, ReentrantLock lock) {
        // Characters in the allowed set, including '%', stay as they are, so an already-encoded
        // URL is not encoded twice. Spaces and other characters are percent-encoded.
        this.encodedUri = Uri.encode(uri, "@#&=*+-_.,:!?()/~'%");
        this.imageView = imageView;
        this.targetSize = targetSize;
        this.displayOptions = options;
        this.listener = listener;
        this.lock = lock;
        // Built from the raw URI with the same inputs as displayImage, so it equals the key stored
        // in viewUrls.
        this.cacheKey = ImageCacheKeys.generateKey(uri, targetSize, options);
    }
}
