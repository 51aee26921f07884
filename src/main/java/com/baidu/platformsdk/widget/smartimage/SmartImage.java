package com.baidu.platformsdk.widget.smartimage;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {

    /**
     * Retrieves bitmap, possibly from cache
     */
    Bitmap getBitmap(Context context);
    
    /**
     * When isHighQuality is false, implementations may return only what is already cached.
     */
    Bitmap getBitmap(Context context, boolean isHighQuality);
    
    /**
     * Sets orientation of image
     */
    void setOrientation(int orientation);

}
