package com.baidu.platformsdk.pay.channel.qqwallet;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.page.AmountPaymentPage;
import com.baidu.platformsdk.pay.channel.page.AmountSelectListener;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.result.PayResultStatus;

/**
 * QQ wallet ("QQWallet"): the server's order carries the link the QQ app pays; without that app
 * on the device the payment is not supported.
 */
public final class QQWalletChannel extends NamedChannelFlow {

    AmountPaymentPage payPage;

    QqWalletResult order;

    public QQWalletChannel() {
        super("QQWallet");
    }

    @Override
    protected void startPay() {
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
        boolean started = PayRequests.startQqWalletPay(payPage.getContext(), selectedChannel, payParams, payData,
                payExtra, payState, new ICallback<QqWalletResult>() {
                    @Override
                    public void onCallback(int code, String msg, QqWalletResult result) {
                        payPage.refreshContent();
                        if (code == 0 && result != null) {
                            order = result;
                            if (openPayApp(order.jumpUrl)) {
                                startPayment(PayResultStatus.submit, msg, order.cashOrderSerial);
                            } else {
                                startPayment(PayResultStatus.notSupport, null, order.cashOrderSerial);
                            }
                        } else if (PayCodeUtils.isValidCode(code)) {
                            startPayment(PayResultStatus.fail, msg, order == null ? "" : order.cashOrderSerial);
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
