/*
 * Keeps a stack of controllers for one activity and swaps their views in a single container. A
 * push creates the view, adds it, calls onViewCreated and dispatches visibility; a pop removes the
 * view and destroys the controller. Only the top entry's view stays attached. The host also holds
 * activity-wide callbacks and receivers, and routes activity results to whichever stacked
 * controller awaits that request code.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.platformsdk.CancelableCallback;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面切换器
 */
public final class ControllerHost {

    static final class StackEntry {
        public BaseController controller;
        public View view;
    }

    public Activity activity;

    private ViewGroup container;
    private List<StackEntry> stack;

    public List<CancelableCallback<?>> cancelables;
    private List<BroadcastReceiver> receivers;

    /**
     * Recorded before registering so finish can unregister it later; unregisterReceiver drops it
     * from the list first, so finish never unregisters it twice.
     */
    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        return activity.registerReceiver(receiver, filter);
    }

    /**
     * 键盘控制
     */
    public final void hideKeyboard() {

        if (activity != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Searches from the top of the stack down and stops at the first controller whose pending
     * request code matches; that controller's pending code is then cleared.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean bHandled = false;
        if (stack != null) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.consumePendingRequest(requestCode)) {
                    bHandled = true;
                    break;
                }
            }
        }

        if (!bHandled) {
            ControllerHost.class.getSimpleName();
            new StringBuilder("Miss Controller onActivityResult, requestCode:").append(requestCode).append(", resultCode:").append(resultCode)
                    .append(", intent:").append(intent != null ? intent.toString() : "null");
            LogUtils.log();
        }

    }

    /**
     * RESULT_OK is always sent; the actual code, description and optional parcelable travel in the
     * extras.
     */
    public final <T extends Parcelable> void setResult(int resultCode, String desc, T data) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", desc);
        intent.putExtra("intent_key_callback_extradata", data);
        activity.setResult(Activity.RESULT_OK, intent);
    }


    public final void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
        activity.unregisterReceiver(receiver);
    }

    private ControllerHost(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        stack = new ArrayList<StackEntry>();

        cancelables = new ArrayList<CancelableCallback<?>>();
        receivers = new ArrayList<BroadcastReceiver>();
    }

    public static ControllerHost create(Activity activity, ViewGroup container) {
        return new ControllerHost(activity, container);
    }


    /**
     * The old top is only detached, not destroyed or notified, so it stays in the stack and
     * popController can show it again.
     */
    public final void replaceController(BaseController controller, Bundle params) {
        hideKeyboard();
        hideTop();
        pushController(controller, params);
    }

    /**
     * The current top is removed and destroyed before the new one is pushed, so the stack depth is
     * unchanged; on an empty stack this is a plain push.
     */
    public final void popAndPush(BaseController controller, Bundle params) {
        hideKeyboard();
        popControllers(1);
        pushController(controller, params);
    }


    public final boolean popController() {
        popControllers(1);
        return showTop();
    }


    /**
     * A top controller whose canGoBack returns true stays in place and the back press counts as
     * handled; otherwise it is popped, and the result of showing the next page is returned (false
     * once the stack is empty).
     */
    public final boolean goBack() {
        if (topCanGoBack()) {
            return true;
        } else {
            return popController();
        }
    }

    /**
     * The host activity calls this from its own onPause; only the top controller is told.
     */
    public final void onPause() {
        if (stack.size() > 0) {
            stack.get(stack.size() - 1).controller.onPause();
        }
    }

    public final void deactivateTop() {
        if (stack.size() > 0) {
            hideKeyboard();
            StackEntry entry = stack.get(stack.size() - 1);
            entry.controller.dispatchVisibility(false, null);
        }
    }

    /**
     * Host callbacks and receivers are cleared first, then each controller is destroyed from top
     * to bottom; only the top view is removed because the views below are already detached.
     */
    public final void finish() {
        for (int i = 0; i < cancelables.size(); i++) {
            CancelableCallback<?> cancelable = cancelables.get(i);
            if (cancelable != null) {
                cancelable.canceled = true;
            }
        }

        cancelables.clear();

        for (int i = 0; i < receivers.size(); i++) {
            BroadcastReceiver receiver = receivers.get(i);
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        }
        receivers.clear();


        for (int i = stack.size() - 1; i >= 0; i--) {
            StackEntry entry = stack.get(i);

            if (i == stack.size() - 1) {
                container.removeView(entry.view);
            }
            entry.controller.onDestroy();
        }
        stack.clear();

        activity.finish();
    }


    private boolean popControllers(int count) {
        int start = stack.size();
        if (start <= 0) {
            return false;
        }

        while (count > 0) {
            StackEntry entry = stack.get(start - 1);

            container.removeView(entry.view);
            entry.controller.onDestroy();

            stack.remove(start - 1);
            --count;
        }

        return true;
    }

    private void pushController(BaseController controller, Bundle params) {
        StackEntry entry = new StackEntry();

        controller.arguments = params;
        entry.controller = controller;
        View view = controller.createView(activity);
        entry.view = view;

        stack.add(entry);
        // Example: the first push leaves size 1 and marks the controller as not in a back stack;
        // any later push leaves size 2 or more and marks it true.
        if (stack.size() >= 2) {
            controller.inBackStack = true;
        } else {
            controller.inBackStack = false;
        }

        // The view is attached before onViewCreated, and visibility is dispatched last, so the
        // orientation is recorded once the page is in place.
        container.addView(view);
        controller.onViewCreated(activity, view);
        controller.dispatchVisibility(true, params);
    }

    private void hideTop() {
        int start = stack.size();
        if (start > 0) {
            StackEntry entry = stack.get(start - 1);
            container.removeView(entry.view);
        }
    }

    private boolean showTop() {
        int start = stack.size();
        if (start <= 0) {
            return false;
        }

        StackEntry entry = stack.get(start - 1);
        container.addView(entry.view);
        // The uncovered controller receives a hidden dispatch, which makes BaseController compare
        // the current orientation with the one recorded at show time.
        entry.controller.dispatchVisibility(false, null);

        return true;
    }

    private boolean topCanGoBack() {
        int start = stack.size();
        if (start <= 0) {
            return false;
        }

        StackEntry entry = stack.get(start - 1);
        return entry.controller.canGoBack();
    }
}
