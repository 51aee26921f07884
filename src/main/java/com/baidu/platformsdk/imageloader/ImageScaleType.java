/*
 * Integer codes for how a decoded image is sampled and scaled to its target size.
 */
package com.baidu.platformsdk.imageloader;

/**
 * 解码时的缩放方式
 */
public final class ImageScaleType {
    /** 按2的幂采样，不再缩放 */
    public static final int NONE_SAFE = 0;
    public static final int IN_SAMPLE_POWER_OF_2 = 1;
    /** 采样后缩小到目标尺寸 */
    public static final int EXACTLY = 2;
    /** 采样后放大或缩小到目标尺寸 */
    public static final int EXACTLY_STRETCHED = 3;
}
