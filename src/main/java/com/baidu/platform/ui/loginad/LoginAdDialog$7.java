package com.baidu.platform.ui.loginad;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that only dismisses the captured dialog.
 */
public final class LoginAdDialog$7 implements View.OnClickListener {
    final LoginAdDialog loginAdDialog;
    final Dialog dialog;

    public LoginAdDialog$7(LoginAdDialog paramLoginAdDialog, Dialog paramDialog) {
        loginAdDialog = paramLoginAdDialog;
        dialog = paramDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
