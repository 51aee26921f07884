/*
 * Holds the settings of one window-level popup in public fields that its users fill and read. The
 * window manager comes from the context given at construction, and popupView is added through it
 * by the caller, not by this class. Apart from clearing the content view's old parent in
 * prepareShow and removing popupView in dismiss, the class has no logic of its own.
 */
package com.baidu.platform.widget.floating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A content view shown in its own window. The caller sets the fields, calls prepareShow and adds
 * popupView to windowManager; dismiss() takes it away again.
 */
public class FloatPopup {

    /**
     * Wraps the content view when a background is set.
     */
    public class PopupContainer extends FrameLayout {
        public PopupContainer(Context context) {
            super(context);
        }
    }

    public Context context;
    public WindowManager windowManager;
    public View contentView;
    public View popupView;
    public Drawable background;
    public int width;
    public int height;
    public int popupWidth;
    public int popupHeight;
    public int animationStyle;
    public boolean focusable;
    /**
     * Never set to true in this class; whoever adds popupView to the window manager must set it,
     * or dismiss does nothing.
     */
    public boolean showing;
    public boolean dropDown;

    public FloatPopup(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Takes the content view out of a container left from an earlier show, so it can be
     * wrapped again.
     */
    public void prepareShow() {
        // A detached view has a null parent, which fails instanceof, so a fresh content view is
        // left untouched.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }

    public int getAnimationResource() {
        return animationStyle;
    }

    public void dismiss() {
        // The guard keeps a second dismiss, or one before any show, from calling removeView on a
        // view the window manager does not hold.
        if (showing && popupView != null) {
            windowManager.removeView(popupView);
            showing = false;
        }
    }
}
