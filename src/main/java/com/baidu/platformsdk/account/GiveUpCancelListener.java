/*
 * Handles the cancel button of the keep-account dialog by dismissing it and showing a long toast.
 * Unlike ConfirmLoginListener, it sends no login and leaves the upgrade screen open.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;

final class GiveUpCancelListener implements View.OnClickListener {
    final ConfirmDialog dialog;
    final Context context;
    final AccountUpgradeController controller;

    GiveUpCancelListener(AccountUpgradeController controller, ConfirmDialog dialog, Context context) {
        this.controller = controller;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Toast.makeText(context, ResIdUtils.getResId(context, "bdp_account_giveup_ensure_toast", "string"), Toast.LENGTH_LONG).show();
    }
}
