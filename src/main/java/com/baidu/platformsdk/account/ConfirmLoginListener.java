/*
 * Handles the confirm button of the keep-account dialog. It dismisses the dialog and broadcasts a
 * login. If a logoutCallback is registered, it logs in with the current Passport session's
 * username, bduss and uid. It then finishes the upgrade screen with result 0.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

final class ConfirmLoginListener implements View.OnClickListener {
    final ConfirmDialog dialog;
    final AccountUpgradeController controller;

    ConfirmLoginListener(AccountUpgradeController controller, ConfirmDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AccountUpgradeController accountUpgradeController = controller;
        Activity activity = accountUpgradeController.host.activity;

        SessionManager.sendLoginBroadcast(activity);
        // With no logoutCallback registered, no login request is sent, but the screen still
        // finishes below.
        if (SessionManager.InstanceHolder.instance.logoutCallback != null) {
            accountUpgradeController.showLoadingById(ResIdUtils.getResId(activity, "bdp_dialog_loading_login", "string"));

            final SapiAccount openSession = SapiAccountManager.getInstance().getSession();
            String userName = openSession.username;
            String bduss = openSession.bduss;
            String uid = openSession.uid;

            AccountFacade.loginWithAccessToken(activity, userName, bduss, uid, new BindCallback(accountUpgradeController, activity));
            StatService.setUserId(activity, openSession.uid);
        }
        // Runs right after the request is started, without waiting for BindCallback, which later
        // hides the loading dialog.
        controller.finishWithResult(0, controller.getContext().getString(ResIdUtils.getResId(controller.getContext(), "bdp_passport_login", "string")));
    }
}
