/*
 * Turns layout size changes into soft-keyboard events: onSizeChanged compares the new and old
 * sizes and calls the one listener set by setOnInputSoftModeListener with true when the height
 * shrinks and false when it grows.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the pay center; tells its listener when the soft keyboard opens (the height shrinks at
 * the same width) or closes (it grows back).
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout {
    private OnSizeChangedListener listener;

    public interface OnSizeChangedListener {
        void onSizeChanged(boolean softInputShown);
    }

    public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputSoftModeListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old height of 0 is the first layout, and a width change means a rotation, so neither
        // is reported; for example 1080x1920 to 1080x1200 reports true.
        if (listener != null && oldh != 0 && w == oldw && h != oldh) {
            listener.onSizeChanged(h < oldh);
        }
    }
}
