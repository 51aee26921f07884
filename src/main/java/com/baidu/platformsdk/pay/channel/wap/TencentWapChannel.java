/*
 * Pays an order on the Tencent WAP web page. startPay reports a performance tag. It then either
 * requests the order at once, when the amount is already confirmed, or shows an amount page whose
 * selection calls requestOrder. requestOrder sends the phone pay request; on success it stores the
 * order, and when the selected channel key is TencentWap it opens a WebPayPage at the order's jump
 * URL, whose status goes to onPayResult. onPayResult maps web status codes to results and then
 * either shows a submit dialog or finishes through startPayment.
 */
package com.baidu.platformsdk.pay.channel.wap;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.page.AmountPaymentPage;
import com.baidu.platformsdk.pay.channel.page.AmountSelectListener;
import com.baidu.platformsdk.pay.channel.page.WebPayPage;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.order.CashOrderResult;
import com.baidu.platformsdk.pay.result.PayListener;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;

/**
 * Tencent WAP pay channel, which completes the payment in a web page.
 */
public final class TencentWapChannel extends NamedChannelFlow {
    /** Amount selection page. */
    AmountPaymentPage webChannel;
    /** Order returned by the server. */
    CashOrderResult order;

    public TencentWapChannel() {
        super("TencentWap");
    }

    @Override
    public void startPay() {
        webChannel = new AmountPaymentPage(payContext);
        PerformanceReporter.reportTag(webChannel.getContext(), PerformanceTag.create(32));

        // With needConfirm the amount is fixed and no amount page is shown.
        if (payState.needConfirm) {
            syncMoney();
            requestOrder();
        } else {
            webChannel.callback = new AmountSelectListener() {

                @Override
                public void onAmountSelected(long amountCent) {
                    // The picked amount becomes the order total and what the channel charges.
                    payState.channelPayCent = payState.totalPriceCent = amountCent;
                    requestOrder();
                }
            };

            //amount choices.
            webChannel.setAmounts(selectedChannel.timestamps,
                    selectedChannel.startTime, selectedChannel.expireTime);
            webChannel.exchangeInfo = this.payState;
            webChannel.statusMessage = channelGroup.description;
            // The amount page replaces the current controller and shows the loading tip and the
            // toasts for requestOrder.
            payContext.replaceController(webChannel, null);
        }
    }

    /**
     * Maps a web pay status code to a result and reports it.
     */
    protected void onPayResult(int code, String message, String orderSn) {
        PayResultStatus result;
        // These codes differ from the Weixin mapping: here 0 is fail and 1 is success, while 1000
        // and any other code become submit.
        switch (code){
        case 0:
            result = PayResultStatus.fail;
            break;

        case 1:
            result = PayResultStatus.success;
            break;

        case 1000:
        default:
            result = PayResultStatus.submit;
            break;
        }

        // Only 1000 opens the submit dialog and sends the result with the channel summary; an
        // unknown code such as 5 is also submit but goes through startPayment.
        if (code == 1000) {
            // payTask keeps the result controller for this flow, built with the selected channel's
            // status.
            payTask = new PayResultController(this, payContext, result, payState,
                    channelGroup, selectedChannel.status, message, orderSn);
            payTask.showSubmitDialog();
            sendResult(result, message, selectedChannel.summary);
        } else {
            super.startPayment(result, message, orderSn);
        }
    }

    void requestOrder() {
        webChannel.showLoadingTip();

        // Log the amounts being paid
        PayViewHelper.logPayAmounts(this.getClass(), payState);

        // Stays false if PayRequests reports that the request was not started, which leads to the
        // toast below.
        boolean started = false;
        {
            Context context = webChannel.getContext();

            started = PayRequests.startPhonePay(context, selectedChannel,
                    payParams, payData, payExtra, payState, new ICallback() {

                        @Override
                        public void onCallback(int statusCode, String message,
                                Object data) {
                            CashOrderResult result = (CashOrderResult) data;
                            webChannel.refreshContent();
                            if (statusCode == 0) {
                                order = result;
                                // Only a channel whose key is TencentWap opens the web page; for
                                // any other key the order is stored and the page just leaves its
                                // loading state.
                                if ("TencentWap"
                                        .equals(selectedChannel.key)) {
                                    WebPayPage webPage = new WebPayPage(
                                            payContext);
                                    webPage.payUrl = order.jumpUrl;
                                    // The page's message is dropped; only the status and the
                                    // stored order's serial reach onPayResult, so a 1 from the
                                    // page reports success.
                                    webPage.payListener =
                                            new PayListener() {

                                                @Override
                                                public void notifyResult(
                                                        int payStatus,
                                                        String payMessage) {
                                                    // The web page's status goes through the same code
                                                    // mapping, with the order's serial.
                                                    onPayResult(payStatus, null, order.cashOrderSerial);
                                                }
                                            };
                                    payContext.replaceController(webPage, null);
                                }
                            } else if (PayCodeUtils.isValidCode(statusCode)) {
                                // order holds the last successful reply, so the serial comes from
                                // an earlier order or stays empty.
                                String orderSn = "";
                                if (order != null) {
                                    orderSn = order.cashOrderSerial;
                                }
                                // Passing status 0 routes a server-side failure through the same
                                // mapping, which makes it PayResultStatus.fail.
                                onPayResult(0, message, orderSn);
                            } else {
                                // Codes that PayCodeUtils rejects leave the user on the amount
                                // page with a network-error toast.
                                PayViewHelper.showResourceToast(webChannel.getContext(),
                                        "bdp_paycenter_tip_payment_network_error");
                            }
                        }
                    });
        }

        // Unlike the Weixin channel, no success tag is reported here; only the failure path
        // restores the page.
        if (!started) {
            webChannel.refreshContent();
            PayViewHelper.showResourceToast(webChannel.getContext(),
                    "bdp_paycenter_tips_request_fali");
        }
    }
}
