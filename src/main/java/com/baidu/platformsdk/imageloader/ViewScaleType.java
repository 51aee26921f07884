/*
 * Sorts an ImageView's scale type into two cases: whole image fits inside, or fills and gets
 * cropped.
 */
package com.baidu.platformsdk.imageloader;

import android.widget.ImageView;

/**
 * 控件的显示方式：完整放入(FIT_INSIDE)或铺满裁剪(CROP)
 */
public final class ViewScaleType {
    public static final int FIT_INSIDE = 0;
    public static final int CROP = 1;

    /**
     * The four FIT modes and CENTER_INSIDE give FIT_INSIDE; every other type, such as CENTER,
     * CENTER_CROP or MATRIX, gives CROP.
     */
    public static int fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
