/*
 * Receives the result of binding a Baidu account to the guest and passes it on to the owning
 * VisitorBindController's listener. Loading is hidden first for every result code.
 */
package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.ui.alert.AccountForbiddenHelper;
import com.baidu.platformsdk.utils.StatTracker;

final class VisitorBindCallback
        implements ICallback<Object> {

    final VisitorBindController owner;
    final String username;

    VisitorBindCallback(VisitorBindController controller, String name) {
        this.owner = controller;
        this.username = name;
    }

    @Override
    public void onCallback(int resultCode, String resultMessage, Object data) {
        owner.controller.hideLoading();
        if (resultCode == 0) {
            StatTracker.getInstance(owner.controller.host.activity).track("guest_up_baidu_success");
            if (owner.listener != null) {
                owner.listener.onLoginResult(resultCode, resultMessage);
            }
        } else if (resultCode == 95) {
            AccountForbiddenHelper.showAccountForbidden(owner.controller.host.activity, resultMessage,
                    new VisitorBindForbiddenCallback(this));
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
