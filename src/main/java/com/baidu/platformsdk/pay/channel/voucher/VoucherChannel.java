/*
 * Pays an order in full through a merged cash-order request and reports the outcome. startPay
 * shows the page's loading tip, sets the channel's share to the full total, and sends the request
 * only for a logged-in user who is not a guest; otherwise it restores the page and shows a
 * request-failure toast. The asynchronous callback restores the page content. On success it stores
 * the returned order, and it passes success or failure with the order serial to startPayment;
 * codes PayCodeUtils does not accept get a network-error toast instead. payPage must be set before
 * startPay, since every branch uses it.
 */
package com.baidu.platformsdk.pay.channel.voucher;

import android.content.Context;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.order.MergeCashOrderResult;
import com.baidu.platformsdk.pay.order.MergePayCashOrderRequest;
import com.baidu.platformsdk.pay.order.PayBaseRequest;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.performance.DeviceStateTag;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.utils.StatTracker;

/**
 * Voucher Pay Channel
 */
public final class VoucherChannel extends NamedChannelFlow {
    /**
     * Page that shows the loading state and the toasts.
     */
    BalanceListener payPage;
    /**
     * Selects which success event is tracked: 0, the constructor default, tracks the voucher
     * event, 1 tracks the other event, and any other value tracks nothing.
     */
    int payMode;

    /**
     * Order returned by the server.
     */
    MergeCashOrderResult voucherOrder;

    public VoucherChannel(BalanceListener page) {
        super(null);
        payPage = page;
        payMode = 0;
    }

    @Override
    public boolean checkChannel(){
        // No availability check is made, so this channel always reports itself usable.
        return true;
    }

    /**
     * Start pay process
     */
    @Override
    public void startPay() {
        payPage.showLoadingTip();

        // Log the amounts being paid
        PayViewHelper.logPayAmounts(this.getClass(), payState);

        // Set only once the request is handed to the executor, so the toast below covers both the
        // missing-user case and the guest case.
        boolean started = false;

        {
            ICallback callback = new ICallback() {
                @Override
                public void onCallback(int statusCode, String message,
                        Object data) {
                    MergeCashOrderResult result = (MergeCashOrderResult) data;
                    payPage.refreshContent();

                    // Normal order
                    if (statusCode == 0) {
                        // Track the success by pay mode
                        if (payMode == 1) {
                            StatTracker.getInstance(payPage.getContext()).track("pay_kudian_success");
                        } else if (payMode == 0) {
                            StatTracker.getInstance(payPage.getContext()).track("pay_voucher_success");
                        }
                        voucherOrder = result;
                        String orderSn = "";
                        if (voucherOrder != null) {
                            orderSn = voucherOrder.cashOrderSerial;
                        }
                        startPayment(PayResultStatus.success, message, orderSn, "10001");
                    } else if (PayCodeUtils.isValidCode(statusCode)) {
                        // voucherOrder is not replaced on this path, so the serial comes from an
                        // order stored by an earlier successful callback, or stays empty.
                        String orderSn = "";
                        if (voucherOrder != null) {
                            orderSn = voucherOrder.cashOrderSerial;
                        }
                        startPayment(PayResultStatus.fail, message, orderSn, "10001");
                    } else {
                        PayViewHelper
                                .showResourceToast(payPage.getContext(),
                                        "bdp_paycenter_tip_payment_network_error");
                    }
                }
            };

            Context context = payPage.getContext();
            PayGoods data = payData;
            PayActions extra = payExtra;
            OrderInfo state = payState;

            // Request merged order
            UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
            if (user != null && !user.isGuest) {
                // The channel pays the total price
                state.channelPayCent = state.totalPriceCent;

                PayBaseRequest request;
                request = MergePayCashOrderRequest.create(context, state);
                request.actionInfo = extra;
                request.callbackInfo = data;
                ExecutorPool.createInstance().send(request,
                        CallbackWrapper.wrap(callback));

                started = true;
            }
        }

        if (!started) {
            payPage.refreshContent();
            PayViewHelper.showResourceToast(payPage.getContext(),
                    "bdp_paycenter_tips_request_fali");
        } else {
            // Reported only after the request was sent; the tag does not wait for the server's
            // answer.
            PerformanceReporter.reportTag(payPage.getContext(),
                    DeviceStateTag.create2(229).withState(true));
        }
    }
}
