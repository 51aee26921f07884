package com.baidu.platform.ui.loginad;

import android.content.DialogInterface;

import com.baidu.platform.floatview.FloatView;

/**
 * Dismiss listener that only reports completion. The preference keys are left untouched, unlike
 * the listener that clears them.
 */
public final class LoginAdDialog$4 implements DialogInterface.OnDismissListener {
    final LoginAdDialog loginAdDialog;
    final FloatView.ActionCallback callback;

    public LoginAdDialog$4(LoginAdDialog paramLoginAdDialog, FloatView.ActionCallback paramActionCallback) {
        loginAdDialog = paramLoginAdDialog;
        callback = paramActionCallback;
    }

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface) {
        if (callback != null) {
            callback.onDone();
        }
    }
}
