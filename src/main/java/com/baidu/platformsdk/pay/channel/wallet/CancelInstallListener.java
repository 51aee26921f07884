/*
 * Handles the option to skip installing or updating Weixin: it closes the dialog, leaves the
 * amount page when one was pushed, and tracks the cancel event.
 */
package com.baidu.platformsdk.pay.channel.wallet;

import android.view.View;

import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.widget.ConfirmDialog;

final class CancelInstallListener implements View.OnClickListener {

    final WeixinWalletChannel channel;
    final ConfirmDialog dialog;

    CancelInstallListener(WeixinWalletChannel channel, ConfirmDialog dialog) {
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // When needConfirm is set, startPay never shows the amount page, so there is no page to
        // pop.
        if(!channel.payState.needConfirm){
            channel.payPage.host.popController();
        }

        StatTracker tracker = StatTracker.getInstance(channel.payContext.activity);
        tracker.track("pay_wechat_install_cancel");
    }
}
