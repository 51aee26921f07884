/*
 * Hosts one of two child pages in a FrameLayout and forwards the parent's lifecycle to whichever
 * child is active. The child is picked from the orientation at view creation: it fills the
 * matching slot and becomes active. Visibility, back handling, results and events go to the active
 * child, and results and events are also offered to the other slot when it is filled. Destruction
 * cascades to both slots.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platformsdk.utils.ContextUtils;

/**
 * 按照屏幕方向切分两种页面
 */
public class OrientationController extends BaseController {

    /**
     * Pairs a child controller with the view its createView returned.
     */
    static final class Slot {
        public ChildController controller;

        public View view;
    }

    private FrameLayout container;
    private Slot primarySlot;
    private Slot secondarySlot;

    private Slot activeSlot;

    /**
     * If the other slot is filled, it is notified first, then the active child; both receive a
     * null event. Requires a created view, since activeSlot is set only in onViewCreated.
     */
    protected final <T> void notifyActiveChild() {
        if (activeSlot != primarySlot && primarySlot != null) {
            primarySlot.controller.onEvent(null);
        } else if (activeSlot != secondarySlot && secondarySlot != null) {
            secondarySlot.controller.onEvent(null);
        }
        activeSlot.controller.onEvent(null);
    }

    public OrientationController(ControllerHost host) {
        super(host);
    }

    @Override
    protected final View createView(Activity activity) {
        container = new FrameLayout(activity);
        return container;
    }

    /**
     * Subclasses must return a non-null child for each orientation they support, since
     * onViewCreated calls createView on it directly.
     */
    protected ChildController createSecondaryController(ControllerHost host) {
        return null;
    }

    /**
     * 添加controller到activity当中
     */
    @Override
    protected final void onViewCreated(Activity activity, View view) {
        // Orientation is read once, when the view is created; portrait (1) builds the primary
        // page and landscape builds the secondary (landscape-layout) page.
        if (ContextUtils.getOrientation(activity) == 1) {
            ChildController primaryController = createPrimaryController(host);
            View primaryView = primaryController.createView(host.activity);

            primarySlot = new Slot();
            primarySlot.controller = primaryController;
            primarySlot.view = primaryView;
            // The container is emptied first so exactly one child view is shown.
            container.removeAllViews();
            container.addView(primaryView);
            activeSlot = primarySlot;

            primaryController.onViewCreated(host.activity, primaryView);
        } else {
            ChildController secondaryController = createSecondaryController(host);
            View secondaryView = secondaryController.createView(host.activity);

            secondarySlot = new Slot();
            secondarySlot.controller = secondaryController;
            secondarySlot.view = secondaryView;
            container.removeAllViews();
            container.addView(secondaryView);
            activeSlot = secondarySlot;

            secondaryController.onViewCreated(host.activity, secondaryView);
        }
    }

    /**
     * Example: with only the primary slot filled and active, neither inactive branch fires and
     * only the primary child's onResult runs.
     */
    protected final void dispatchResult(int resultCode) {
        if (activeSlot != primarySlot && primarySlot != null) {
            primarySlot.controller.onInactiveResult(resultCode);
        } else if (activeSlot != secondarySlot && secondarySlot != null) {
            secondarySlot.controller.onInactiveResult(resultCode);
        }
        activeSlot.controller.onResult(resultCode);
    }

    @Override
    protected void onVisibilityChanged(boolean visible, Bundle params) {
        // The host's params are not passed on; the child always receives null.
        if (visible) {
            activeSlot.controller.onVisibilityChanged(true, null);
        } else {
            activeSlot.controller.onVisibilityChanged(false, null);
        }
    }

    @Override
    public final boolean canGoBack() {
        // Before onViewCreated there is no active child, so the base answer (false) is used.
        if (activeSlot == null) {
            return super.canGoBack();
        } else {
            return activeSlot.controller.canGoBack();
        }
    }

    protected ChildController createPrimaryController(ControllerHost host) {
        return null;
    }

    @Override
    protected void onOrientationChanged() {
    }

    @Override
    protected void onDestroy() {
        // Each slot is nulled after its child is destroyed, so a repeated call, such as cancel
        // followed by the host's finish, does not destroy the children twice.
        super.onDestroy();
        if (primarySlot != null) {
            primarySlot.controller.onDestroy();
            primarySlot = null;
        }
        if (secondarySlot != null) {
            secondarySlot.controller.onDestroy();
            secondarySlot = null;
        }
    }
}
