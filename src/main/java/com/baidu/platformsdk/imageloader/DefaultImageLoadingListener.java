package com.baidu.platformsdk.imageloader;

/**
 * 默认的加载监听者
 */
public class DefaultImageLoadingListener implements ImageLoadingListener {
}
