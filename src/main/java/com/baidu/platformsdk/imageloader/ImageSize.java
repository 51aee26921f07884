/*
 * Immutable target width and height for decoding an image.
 */
package com.baidu.platformsdk.imageloader;

/**
 * 图片的目标尺寸
 */
public final class ImageSize {
    final int width;
    final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
