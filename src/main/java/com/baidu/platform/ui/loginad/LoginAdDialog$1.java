package com.baidu.platform.ui.loginad;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that only dismisses the captured dialog. The LoginAdDialog reference is held but
 * never read.
 */
public final class LoginAdDialog$1 implements View.OnClickListener {
    final LoginAdDialog loginAdDialog;
    final Dialog dialog;

    public LoginAdDialog$1(LoginAdDialog localLoginAdDialog,Dialog localDialog) {
        loginAdDialog = localLoginAdDialog;
        dialog = localDialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
