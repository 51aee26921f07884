/*
 * Handles the install or update button of the Weixin dialog by downloading the package from the
 * order's upgrade URL. A click does something only when both the install-package permission and
 * the write permission are granted; otherwise the dialog stays open and nothing is tracked. Once
 * the download ends, the flow finishes through startPayment: a finished download counts as
 * cancelled and a download error as failed. A missing order or URL fails at once.
 */
package com.baidu.platformsdk.pay.channel.wallet;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.status.IDownloadListener;
import com.baidu.platformsdk.wxpay.status.WxStatusChecker;

final class InstallConfirmListener implements View.OnClickListener {

    final WeixinWalletChannel channel;
    final ConfirmDialog dialog;

    InstallConfirmListener(WeixinWalletChannel channel, ConfirmDialog dialog) {
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Both checks must pass; if a permission is denied, the dialog stays showing and the click
        // has no other effect.
        if (PermissionUtils.checkApkInstallPermission(channel.payContext.activity)
                && PermissionUtils.checkWritePermission(channel.payContext.activity)){

            dialog.dismiss();

            WeixinWalletChannel.class.getSimpleName();
            LogUtils.log();

            if (channel.weixinOrder != null && ! TextUtils.isEmpty(channel.weixinOrder.upgradeUrl)) {
                channel.payPage.showLoading((String) null);
                WxStatusChecker.download(channel.payPage.getContext(),channel.weixinOrder.upgradeVersion,
                        channel.weixinOrder.upgradeUrl,
                        new IDownloadListener() {

                            @Override
                            public void onDownloadStarted() {
                                // Nothing to do until the download ends.
                            }

                            @Override
                            public void onDownloadFinished(String filePath) {
                                channel.payPage.refreshContent();
                                // The payment itself did not take place, so the flow ends as
                                // cancelled; the downloaded file path is not used here.
                                channel.startPayment(PayResultStatus.cancel, null,
                                        channel.weixinOrder == null ? "" : channel.weixinOrder.serial);
                            }

                            @Override
                            public void onDownloadError(int errCode) {
                                channel.payPage.refreshContent();
                                channel.startPayment(PayResultStatus.fail, null,
                                        channel.weixinOrder == null ? "" : channel.weixinOrder.serial);
                            }
                        });
            } else {
                channel.startPayment(PayResultStatus.fail, null, channel.weixinOrder == null ? "" : channel.weixinOrder.serial);
            }

            // Tracked for every click that passes the permission checks, whether or not a download
            // starts.
            StatTracker tracker = StatTracker.getInstance(channel.payContext.activity);
            tracker.track("pay_wechat_install_begin");
        }
    }
}
