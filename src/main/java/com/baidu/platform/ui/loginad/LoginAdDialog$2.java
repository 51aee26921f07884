package com.baidu.platform.ui.loginad;

import android.app.Dialog;
import android.view.View;

import com.baidu.platform.ActionListener;

/**
 * Dismisses first, then runs the action. A null listener throws only after the dialog is gone.
 */
public final class LoginAdDialog$2 implements View.OnClickListener {
    final LoginAdDialog loginAdDialog;
    final Dialog dialog;
    final ActionListener actionListener;

    public LoginAdDialog$2(LoginAdDialog paramLoginAdDialog, Dialog paramDialog, ActionListener paramActionListener) {
        loginAdDialog = paramLoginAdDialog;
        dialog = paramDialog;
        actionListener = paramActionListener;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        actionListener.onAction();
    }
}
