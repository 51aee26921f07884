/*
 * Handles the result of binding the newly registered phone account to the guest. Loading is always
 * hidden first. The code and message then go to the owning VisitorRegPhoneController's listener,
 * except code 95, which opens the account-forbidden prompt with a VisitorRegPhoneForbiddenCallback
 * instead.
 */
package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.ui.alert.AccountForbiddenHelper;

final class VisitorRegPhoneCallback
        implements ICallback<Object> {

    final VisitorRegPhoneController owner;
    final String username;

    VisitorRegPhoneCallback(VisitorRegPhoneController controller, String name) {
        this.owner = controller;
        this.username = name;
    }

    @Override
    public void onCallback(int resultCode, String resultMessage, Object data) {
        owner.controller.hideLoading();
        if (resultCode == 0) {
            if (owner.listener != null) {
                owner.listener.onLoginResult(resultCode, resultMessage);
            }
        } else if (resultCode == 95) {
            AccountForbiddenHelper.showAccountForbidden(owner.controller.host.activity, resultMessage,
                    new VisitorRegPhoneForbiddenCallback(this));
        } else if (resultCode == 80030) {
            AccountLoginController.showForbiddenDialog(owner.controller.host.activity, username);
            if (owner.listener != null) {
                owner.listener.onLoginResult(resultCode, resultMessage);
            }
        } else {
            if (owner.listener != null) {
                owner.listener.onLoginResult(resultCode, resultMessage);
            }
        }
    }

}
