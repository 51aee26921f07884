/*
 * Single-method hook through which a SmartImageAdapter reports a finished bitmap.
 */
package com.baidu.platformsdk.widget.smartimage;

/**
 * Told when an adapter's bitmap has finished loading.
 */
public interface OnBitmapChangeListener {

    void onBitmapComplete(SmartImageAdapter adapter);
}
