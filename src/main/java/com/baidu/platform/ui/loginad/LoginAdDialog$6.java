package com.baidu.platform.ui.loginad;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.baidu.platform.storage.PreferenceStore;

/**
 * Click handler that clears the six cached announcement keys before dismissing the dialog.
 */
public final class LoginAdDialog$6 implements android.view.View.OnClickListener {
    final LoginAdDialog loginAdDialog;
    final Context context;
    final Dialog dialog;

    public LoginAdDialog$6(LoginAdDialog loginAdDialog,Context context,Dialog dialog) {
        this.loginAdDialog = loginAdDialog;
        this.context=context;
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View v) {
        PreferenceStore.getInstance(context).remove("bdp_actionanno_time");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_title");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_content");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_link");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_actionnoticeurl");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_actiontype");

        // Dismissal comes after the removals, so any dismiss listener attached to the dialog runs
        // with the keys already cleared.
        dialog.dismiss();
    }
}
