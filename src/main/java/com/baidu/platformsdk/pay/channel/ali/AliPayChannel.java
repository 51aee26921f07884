package com.baidu.platformsdk.pay.channel.ali;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.channel.base.ChannelListFlow;
import com.baidu.platformsdk.pay.channel.page.AmountPaymentPage;
import com.baidu.platformsdk.pay.channel.page.AmountSelectListener;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.order.CashOrderResult2;
import com.baidu.platformsdk.pay.result.PayResultStatus;

/**
 * Alipay: "AliFast" (pay mode 1) when the group has it, else "AliKuai" (quick pay, mode 0). The
 * server's order (action 387) carries the link the Alipay app pays; without that app on the
 * device the payment is not supported.
 */
public final class AliPayChannel extends ChannelListFlow {

    AmountPaymentPage payPage;

    CashOrderResult2 order;

    int payMode;

    @Override
    protected void startPay() {
        selectedChannel = findChannel("AliFast");
        payMode = selectedChannel == null ? 0 : 1;
        if (selectedChannel == null) {
            selectedChannel = findChannel("AliKuai");
        }
        payPage = new AmountPaymentPage(payContext);
        if (payState.needConfirm) {
            syncMoney();
            requestOrder();
        } else {
            payPage.callback = new AmountSelectListener() {
                @Override
                public void onAmountSelected(long amountCent) {
                    payState.totalPriceCent = amountCent;
                    payState.channelPayCent = amountCent;
                    requestOrder();
                }
            };
            payPage.setAmounts(selectedChannel.timestamps, selectedChannel.startTime, selectedChannel.expireTime);
            payPage.exchangeInfo = payState;
            payContext.replaceController(payPage, null);
        }
    }

    void requestOrder() {
        payPage.showLoadingTip();
        PayViewHelper.logPayAmounts(getClass(), payState);
        boolean started = PayRequests.startAliPay(payPage.getContext(), selectedChannel, payParams, payData,
                payExtra, payState, new ICallback<CashOrderResult2>() {
                    @Override
                    public void onCallback(int code, String msg, CashOrderResult2 result) {
                        payPage.refreshContent();
                        if (code == 0 && result != null) {
                            order = result;
                            if (openPayApp(order.jumpInfo)) {
                                startPayment(PayResultStatus.submit, msg, order.cashOrderSerial, payMode);
                            } else {
                                startPayment(PayResultStatus.notSupport, null, order.cashOrderSerial, payMode);
                            }
                        } else if (PayCodeUtils.isValidCode(code)) {
                            startPayment(PayResultStatus.fail, msg, order == null ? "" : order.cashOrderSerial, payMode);
                        } else {
                            PayViewHelper.showResourceToast(payPage.getContext(), "bdp_paycenter_tip_payment_network_error");
                        }
                    }
                });
        if (!started) {
            payPage.refreshContent();
            PayViewHelper.showResourceToast(payPage.getContext(), "bdp_paycenter_tips_request_fali");
        }
    }
}
