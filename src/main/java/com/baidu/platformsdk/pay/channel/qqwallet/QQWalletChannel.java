/*
 * QQ wallet channel flow, fixed to the channel name "QQWallet". Unlike Alipay it needs no channel
 * choice, so startPay goes straight to startAppPay.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;

/**
 * QQ wallet ("QQWallet"): the server's order carries the link the QQ app pays; without that app
 * on the device the payment is not supported.
 */
public final class QQWalletChannel extends NamedChannelFlow {

    /**
     * The name is handed to NamedChannelFlow, which supplies selectedChannel for the order.
     */
    public QQWalletChannel() {
        super("QQWallet");
    }

    @Override
    protected void startPay() {
        startAppPay();
    }

    @Override
    protected boolean sendAppOrder(Context context) {
        return PayRequests.startQqWalletPay(context, selectedChannel, payParams, payData, payExtra, payState,
                new ICallback<QqWalletResult>() {
                    @Override
                    public void onCallback(int code, String msg, QqWalletResult result) {
                        // A null result is reported as failure, with a null serial and link.
                        onAppOrder(code, msg, result != null, result == null ? null : result.cashOrderSerial,
                                result == null ? null : result.jumpUrl);
                    }
                });
    }
}
