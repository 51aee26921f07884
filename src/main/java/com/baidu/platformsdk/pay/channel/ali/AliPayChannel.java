/*
 * Alipay channel flow: startPay picks which Alipay channel to use and sets the pay mode, then
 * startAppPay leads to sendAppOrder. That method sends the order through PayRequests and passes
 * the answer to onAppOrder.
 */
package com.baidu.platformsdk.pay.channel.ali;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.channel.base.ChannelListFlow;
import com.baidu.platformsdk.pay.order.CashOrderResult2;

/**
 * Alipay: "AliFast" (pay mode 1) when the group has it, else "AliKuai" (quick pay, mode 0). The
 * server's order (action 387) carries the link the Alipay app pays; without that app on the
 * device the payment is not supported.
 */
public final class AliPayChannel extends ChannelListFlow {

    /**
     * Prefers AliFast with pay mode 1; when it is absent, mode stays 0 and AliKuai is tried
     * instead. If neither is found, selectedChannel is null when startAppPay runs.
     */
    @Override
    protected void startPay() {
        selectedChannel = findChannel("AliFast");
        payMode = selectedChannel == null ? 0 : 1;
        if (selectedChannel == null) {
            selectedChannel = findChannel("AliKuai");
        }
        startAppPay();
    }

    @Override
    protected boolean sendAppOrder(Context context) {
        return PayRequests.startAliPay(context, selectedChannel, payParams, payData, payExtra, payState,
                new ICallback<CashOrderResult2>() {
                    @Override
                    public void onCallback(int code, String msg, CashOrderResult2 result) {
                        // A null result is reported as failure, with a null serial and null jump
                        // data.
                        onAppOrder(code, msg, result != null, result == null ? null : result.cashOrderSerial,
                                result == null ? null : result.jumpInfo);
                    }
                });
    }
}
