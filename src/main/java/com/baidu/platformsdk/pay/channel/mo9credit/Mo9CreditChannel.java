/*
 * Runs the Mo9Credit payment flow. With a fixed amount (needConfirm), startPay syncs the money and
 * requests payment at once. Otherwise it fills a Mo9CreditController with the channel's amounts,
 * default and maximum and shows it, and its AmountSelectListener sets both the channel and total
 * price to the chosen cents before requesting. requestPayment starts a quick-pay order through
 * PayRequests; on success for the "Mo9Credit" key it opens a WebPayPage at the order's jump URL,
 * whose reported code goes through handleResult. handleResult maps codes to statuses and treats
 * 1000 on its own by starting a PayResultController.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.page.AmountSelectListener;
import com.baidu.platformsdk.pay.channel.page.WebPayPage;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.result.PayListener;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.pay.order.PayOrderResult;

import java.util.List;

/**
 * Mo9信用支付通道
 */
public final class Mo9CreditChannel extends NamedChannelFlow {
    /**
     * Created by each startPay; requestPayment uses it for the context, loading tip and refresh,
     * so startPay must have run first.
     */
    Mo9CreditController controller;
    /**
     * Order from the most recent quick-pay call that returned code 0; its cashOrderSerial is the
     * payInfo for later results.
     */
    PayOrderResult payOrder;

    public Mo9CreditChannel() {
        super("Mo9Credit");
    }

    @Override
    public void startPay() {

        controller = new Mo9CreditController(payContext);

        PerformanceReporter.reportTag(controller.getContext(), PerformanceTag.create(30));

        if (payState.needConfirm) {
            syncMoney();
            requestPayment();
        } else {

            controller.listener = new AmountSelectListener() {
                @Override
                public void onAmountSelected(long amountCent) {
                    payState.channelPayCent = amountCent;
                    payState.totalPriceCent = amountCent;
                    requestPayment();
                }
            };

            // 设置商品参数
            controller.payParams = payState;
            // 设置支付通道数据
            List<Long> cents = selectedChannel.timestamps;
            long defaultCents = selectedChannel.startTime;
            long maxCents = selectedChannel.expireTime;
            controller.amountCents = cents;
            controller.amountLabels = MoneyUtils.formatAll(cents);
            controller.defaultCents = defaultCents;
            controller.maxCents = MoneyUtils.clampAmount(maxCents);
            payContext.replaceController(controller, null);
        }
    }

    /**
     * 按结果码分发支付结果，1000 表示已提交待确认
     */
    protected final void handleResult(int code, String msg, String payInfo) {
        PayResultStatus status = null;
        // Code 0 maps to fail and 1 to success; every other code, 1000 included, maps to submit.
        switch (code) {
            case 0:
                status = PayResultStatus.fail;
                break;
            case 1:
                status = PayResultStatus.success;
                break;
            case 1000:
                status = PayResultStatus.submit;
                break;
            default:
                status = PayResultStatus.submit;
                break;
        }

        // Only 1000 skips super.startPayment. It begins a PayResultController built with the
        // selected channel's status and reports the submit status with the channel summary instead
        // of payInfo.
        if (code == 1000) {
            payTask = new PayResultController(this, payContext, status, payState, channelGroup, selectedChannel.status, msg, payInfo);
            payTask.begin();
            sendResult(status, msg, selectedChannel.summary);
        } else {
            super.startPayment(status, msg, payInfo);
        }
    }
    
    void requestPayment() {
        controller.showLoadingTip();
        PayViewHelper.logPayAmounts(getClass(), payState);
        
        // startQuickPay's return value says whether the request went out; false clears the loading
        // state and shows the request-failed toast below.
        boolean started = PayRequests.startQuickPay(controller.getContext(), selectedChannel, payParams, payData,
                payExtra, payState, new ICallback() {
                    @Override
                    public void onCallback(int code, String msg, Object result) {
                        PayOrderResult orderResult = (PayOrderResult) result;
                        controller.refreshContent();

                        if (code == 0) {
                            payOrder = orderResult;

                            // Only a channel whose key is "Mo9Credit" opens the web page; for any
                            // other key, success just stores the order.
                            if ("Mo9Credit".equals(selectedChannel.key)) {
                                
                                WebPayPage page = new WebPayPage(payContext);
                                page.payUrl = payOrder.jumpUrl;
                                page.payListener = new PayListener() {
                                    
                                    @Override
                                    public void notifyResult(int code, String msg) {
                                        // The web page's code goes straight into handleResult, so
                                        // 1 becomes success and 1000 the pending-submit path.
                                        handleResult(code, msg, payOrder.cashOrderSerial);
                                    }
                                };
                                payContext.replaceController(page, null);
                            }
                        } else if (PayCodeUtils.isValidCode(code)) {
                            String payOrderInfo = payOrder == null ? "" : payOrder.cashOrderSerial;
                            // A valid failure code is passed on as 0, which handleResult maps to
                            // fail; the serial comes from an earlier order or is empty.
                            handleResult(0, msg, payOrderInfo);
                        } else {
                            PayViewHelper.showResourceToast(controller.getContext(), "bdp_paycenter_tip_payment_network_error");
                        }
                    }
                });

        if (!started) {
            controller.refreshContent();
            PayViewHelper.showResourceToast(controller.getContext(), "bdp_paycenter_tips_request_fali");
        }
    }
}
