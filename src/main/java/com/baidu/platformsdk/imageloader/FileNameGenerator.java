/*
 * Contract that turns an image uri into a cache file name.
 */
package com.baidu.platformsdk.imageloader;

/**
 * 由图片uri生成缓存文件名
 */
public interface FileNameGenerator {

    String hash(String imageUri);
}
