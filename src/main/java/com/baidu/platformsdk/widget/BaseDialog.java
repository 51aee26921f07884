/*
 * Applies the "bdp_dialog_style" theme unless another is given, builds the content through
 * onInflateView when the dialog is created, and calls onScreenOrientationChanged after every show;
 * subclasses fill both hooks and use context for resources.
 */
package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.platformsdk.res.ResIdUtils;

/**
 * Base of the SDK dialogs: the subclass builds its view when the dialog is first shown, and sizes
 * the window for the screen orientation on every show.
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        this(context, ResIdUtils.getResId(context, "bdp_dialog_style", "style"));
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Runs once, from onCreate; a null view leaves the dialog without content.
     */
    protected abstract View onInflateView(LayoutInflater inflater);

    /**
     * Sizes the window for the current orientation; the default keeps the theme's size.
     */
    public void onScreenOrientationChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate once, on the first show, so later shows reuse this view and setter
        // changes made afterwards do not reach it.
        View view = onInflateView(LayoutInflater.from(context));
        if (view != null) {
            setContentView(view);
        }
    }

    @Override
    public void show() {
        super.show();
        // Called after super.show so the window exists when the subclass sizes it.
        onScreenOrientationChanged();
    }
}
