/*
 * Base for the pages that ControllerHost stacks inside one activity. When a page is pushed, the
 * host calls createView, then onViewCreated, then dispatchVisibility, and it calls onDestroy when
 * the page is popped or the host finishes. Subclasses override the protected hooks and use the
 * final helpers to show a loading dialog, set the activity result or swap themselves for another
 * controller. Each instance records the screen orientation when shown, so a later hidden dispatch
 * can report a rotation.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.platformsdk.CancelableCallback;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseController {

    private static int requestCodeCounter = 0;

    /**
     * Shared with the host: host.activity backs the loading dialog, the contexts and receiver
     * unregistering, so the host must already hold its activity when a controller is constructed.
     */
    public ControllerHost host;

    public Bundle arguments;

    private LoadingDialog loadingDialog;


    /**
     * Set by ControllerHost.pushController: false for the bottom page, true for any page pushed
     * above another.
     */
    boolean inBackStack = true;

    /**
     * Zero means nothing is pending; consumePendingRequest resets it to zero once a matching
     * result arrives.
     */
    private int pendingRequestCode = 0;

    private List<CancelableCallback<?>> cancelables;
    private List<BroadcastReceiver> receivers;

    public BaseController(ControllerHost host) {
        this.host = host;
        loadingDialog = new LoadingDialog(this.host.activity);

        cancelables = new ArrayList<CancelableCallback<?>>();
        receivers = new ArrayList<BroadcastReceiver>();
    }

    protected View createView(Activity activity) {
        return null;
    }

    protected boolean isInBackStack() {
        return inBackStack;
    }

    protected void onViewCreated(Activity activity, View view) {

    }

    /**
     * Null entries are skipped and both lists end empty, so a second call does nothing more.
     */
    protected void onDestroy() {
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
                host.activity.unregisterReceiver(receiver);
            }
        }

        receivers.clear();
    }


    public final <T extends Parcelable> void finishWithResult(int resultCode, String desc) {
        setResult(resultCode, desc);
        host.finish();
    }
    /**
     * The activity result is always RESULT_OK; the real outcome travels in the result-code extra,
     * alongside the description and an explicitly null extra-data entry.
     */
    public final <T extends Parcelable> void setResult(int resultCode, String desc) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", desc);
        intent.putExtra("intent_key_callback_extradata", (Parcelable) null);
        host.activity.setResult(Activity.RESULT_OK, intent);
    }
    /**
     * Called by ControllerHost.onActivityResult from the top of the stack down; a match clears the
     * pending code so the same result is consumed only once.
     */
    final boolean consumePendingRequest(int requestCode) {
        if (pendingRequestCode == requestCode) {
            pendingRequestCode = 0;
            return true;
        }
        return false;
    }


    public final void replaceWith(BaseController controller, Bundle params) {
        host.popAndPush(controller, params);
    }


    /**
     * Skipped when the host has no activity or it is finishing, so the dialog is never shown on an
     * activity that is going away.
     */
    public final void showLoading(String msg) {

        if (host.activity == null || host.activity.isFinishing()) {
            return;
        }

        loadingDialog.loadStatusShow(msg);
    }

    protected void onVisibilityChanged(boolean visible, Bundle params) {
    }

    public final void showLoadingById(int resId) {

        if (host.activity == null || host.activity.isFinishing()) {
            return;
        }

        loadingDialog.loadStatusShow(resId);
    }

    public final void hideLoading() {
        if (host.activity == null || host.activity.isFinishing()) {
            return;
        }

        loadingDialog.loadStatusHide();
    }

    public final Context getAppContext() {
        return host.activity.getApplicationContext();
    }

    /**
     * The host activity, as a Context for inflating, dialogs and toasts.
     */
    public final Context getContext() {
        return host.activity;
    }

    public final Activity getActivity() {
        return host.activity;
    }

    /**
     * Stops this controller's pending work: late replies are dropped and receivers unregistered.
     */
    public void cancel() {
        onDestroy();
    }

    /**
     * Called by ControllerHost.onPause when the host activity pauses with this controller on top.
     */
    protected void onPause() {
    }

    public boolean canGoBack() {
        return false;
    }

    protected void onOrientationChanged() {
        //主要针对orientationcontroller子类，如果该子类持有一份需要切换orientation的页面，在系统
        //旋转转屏之后，通知其重新切换处理
    }

    /**
     * On show, records the current orientation. On hide, compares it with the recorded value; if
     * it differs (a page shown in one orientation and hidden after a rotation), calls
     * onOrientationChanged before onVisibilityChanged and stores the new value.
     */
    final void dispatchVisibility(boolean visible, Bundle params) {

        if (visible) {
            lastOrientation = ContextUtils.getOrientation(host.activity);
            onVisibilityChanged(true, params);
        } else {
            int nextOrientation = ContextUtils.getOrientation(host.activity);
            if (nextOrientation != lastOrientation) {
                onOrientationChanged();
                lastOrientation = nextOrientation;
            }
            onVisibilityChanged(false, params);
        }
    }

    private int lastOrientation = -1;


}
