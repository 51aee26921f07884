/*
 * Describes an image source that can be requested or cancelled, read as a drawable or bitmap, and
 * report completion to a listener.
 */
package com.baidu.platformsdk.widget.smartimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface SmartImageAdapter {
    
    Drawable getDrawable();
    
    Bitmap getBitmap();

    int getFallbackResId();

    int getLoadingResId();
    
    void request();
    
    void cancel();

    void notifyBitmapComplete();

    void setOnBitmapChangeListener(OnBitmapChangeListener listener);
}
