/*
 * Contract for a bitmap store keyed by string: lookup and insert.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;

public interface BitmapCache {

    public Bitmap get(String key);

    public boolean put(String key, Bitmap bitmap);
}
