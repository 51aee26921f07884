/*
 * Stores the loading and fallback resource ids and one bitmap-change listener for image adapters,
 * leaving how the image is fetched to subclasses.
 */
package com.baidu.platformsdk.widget.smartimage;

public abstract class BaseImageAdapter implements SmartImageAdapter {

    private int mLoadingResId;
    private int mFallbackResId;

    private OnBitmapChangeListener mOnBitmapChangeListener;

    public BaseImageAdapter(int loadingResId, int fallbackResId) {
        mLoadingResId = loadingResId;
        mFallbackResId = fallbackResId;
    }

    @Override
    public int getFallbackResId() {
        return mFallbackResId;
    }

    @Override
    public int getLoadingResId() {
        return mLoadingResId;
    }

    @Override
    public void notifyBitmapComplete() {
        // Does nothing while no listener is set, and passes this adapter so the listener can tell
        // which one completed.
        if (mOnBitmapChangeListener != null) {
            mOnBitmapChangeListener.onBitmapComplete(this);
        }
    }

    @Override
    public void setOnBitmapChangeListener(OnBitmapChangeListener listener) {
        mOnBitmapChangeListener = listener;
    }
}
