/*
 * Gives the float button and float panels their shared state and helpers. The context is fixed at
 * construction, and rootView stays null until a subclass builds it. show(Object) calls init and
 * then show, so a panel built in init is placed as the host Activity's whole content view. release
 * is the hook that undoes what init set up.
 */
package com.baidu.platform.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Base of the float button and the float H5 panels. A panel builds rootView in init (or
 * show(Object)); show() puts rootView on the host activity the view was created with.
 */
public abstract class BaseFloatView {

    /**
     * Drawable id of the float button's current edge image.
     */
    protected static int edgeButtonRes;

    /**
     * True while the float button's big bubble is on screen.
     */
    protected static boolean isBubblePresent;

    protected final Context context;
    protected Handler handler;
    protected ImageView edgeButton;
    protected Runnable hideRunnable;
    protected ViewGroup rootView;

    public BaseFloatView(Context context) {
        this.context = context;
    }

    /**
     * Builds rootView from the argument the container passes.
     */
    public void init(Object obj) {
    }

    public void show() {
        // Does nothing when init built no rootView or the context is not an Activity, such as an
        // application context; setContentView replaces everything the Activity showed before.
        if (rootView != null && context instanceof Activity) {
            ((Activity) context).setContentView(rootView);
        }
    }

    public void show(Object obj) {
        // init must run first, because show() checks rootView and would do nothing on a first call
        // otherwise.
        init(obj);
        show();
    }

    /**
     * Frees what init registered; called when the container closes.
     */
    public void release() {
    }

    /**
     * Valid only after rootView is built; before that rootView is null and this call throws
     * NullPointerException.
     */
    protected final View findView(int id) {
        return rootView.findViewById(id);
    }

    protected final String getResString(String name) {
        return ResourceUtils.getString(context, name);
    }
}
