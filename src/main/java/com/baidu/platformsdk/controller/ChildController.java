/*
 * A page that lives inside an OrientationController rather than directly on the host stack. The
 * parent creates it, forwards visibility, back presses, results and events to it, and destroys it;
 * its back-stack state always comes from the parent.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class ChildController extends BaseController {

    private OrientationController parent;

    public ChildController(ControllerHost host, OrientationController parent) {
        super(host);
        this.parent = parent;
    }

    @Override
    protected View createView(Activity activity) {
        return super.createView(activity);
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {

    }

    protected void onResult(int resultCode) {

    }

    protected <T> void onEvent(T event) {

    }

    /**
     * 直接取parent的状态
     */
    @Override
    protected final boolean isInBackStack() {
        return parent.isInBackStack();
    }

    @Override
    protected void onVisibilityChanged(boolean visible, Bundle params) {
        super.onVisibilityChanged(visible, params);
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    /**
     * Called by the parent's dispatchResult on the child that is not currently shown, while the
     * shown child gets onResult.
     */
    protected void onInactiveResult(int resultCode) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
