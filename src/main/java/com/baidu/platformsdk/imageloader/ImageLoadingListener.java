package com.baidu.platformsdk.imageloader;

/**
 * 图片加载的监听者
 */
public interface ImageLoadingListener {
}
