/*
 * Runs the game-card payment flow. startPay builds a CardRechargeChannel controller, keeps the
 * channel group's options that pass the amount threshold as its payItems, and loads each item's
 * amount list into denominations before payContext shows the controller. The listener on the
 * controller receives the chosen card type, amount, card number and password on submit. It records
 * the amount and selected channel in the shared pay state and sends a BankCardGatewayPayRequest
 * only for a logged-in, non-guest session. The request callback turns code 0 into a success
 * result, other codes accepted by PayCodeUtils.isValidCode into a failure result, and any other
 * code into a network-error toast.
 */
package com.baidu.platformsdk.pay.channel.card;

import android.content.Context;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.base.ChannelListFlow;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayChannelInfo;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.pay.order.BankCardGatewayPayRequest;
import com.baidu.platformsdk.pay.order.CardPayResult;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.ArrayList;

/**
 * 游戏点卡支付通道
 */
public final class GameCardChannel extends ChannelListFlow {
    /**
     * Replaced on every startPay call; the submit listener and request callback read it back for
     * the context, the loading tip and refreshContent.
     */
    CardRechargeChannel controller;
    /**
     * Holds the result of the last request that returned code 0; its cashOrderSerial becomes the
     * payInfo handed to startPayment.
     */
    CardPayResult payResult;

    @Override
    public void startPay() {
        controller = new CardRechargeChannel(payContext);

        PerformanceReporter.reportTag(controller.getContext(), PerformanceTag.create(22));

        controller.listener = new GameCardPayListener() {
            @Override
            public void onSubmit(ChannelOption<RechargeCardInfo> payChannel, long amountCent, String cardNumber, String cardPwd) {
                new StringBuilder("payChannel name :").append(payChannel.value).append(",money cent :").append(amountCent)
                        .append(" , cardNumber:").append(cardNumber).append(",cardPwd:").append(cardPwd);
                LogUtils.dump();
                PerformanceReporter.reportTag(controller.getContext(), PerformanceTag.create(23));

                // A fixed order amount (needConfirm) keeps the order's own total; otherwise the
                // chosen card amount becomes the total, so picking 3000 cents sets both
                // totalPriceCent and channelPayCent to 3000.
                if (!payState.needConfirm) {
                    payState.totalPriceCent = amountCent;
                }
                selectedChannel = payChannel;
                payState.channelPayCent = amountCent;
                // Every outcome later calls refreshContent: in the callback, or below when no
                // request is sent.
                controller.showLoadingTip();
                PayViewHelper.logPayAmounts(GameCardChannel.this.getClass(), payState);

                boolean started = false;
                Context context = controller.getContext();
                PayChannelInfo mergePayment = payParams;
                PayGoods orderInfo = payData;
                PayActions actionInfo = payExtra;
                OrderInfo payRequest = payState;
                ICallback callback = new ICallback() {
                    @Override
                    public void onCallback(int code, String msg, Object result) {
                        // The cast happens before the code is checked, so a failed call may leave
                        // payResult null; the branches below read the field rather than this
                        // local.
                        CardPayResult payResult = (CardPayResult) result;
                        controller.refreshContent();

                        if (code == 0) {
                            GameCardChannel.this.payResult = payResult;
                            // An empty string is passed when no result is held.
                            String payInfo = GameCardChannel.this.payResult == null ? "" : GameCardChannel.this.payResult.cashOrderSerial;
                            startPayment(PayResultStatus.success, msg, payInfo);
                        } else if (PayCodeUtils.isValidCode(code)) {
                            String payInfo = GameCardChannel.this.payResult == null ? "" : GameCardChannel.this.payResult.cashOrderSerial;
                            startPayment(PayResultStatus.fail, msg, payInfo);
                        } else {
                            PayViewHelper.showResourceToast(controller.getContext(), "bdp_paycenter_tip_payment_network_error");
                        }
                    }
                };

                // Only a logged-in, non-guest session sends the request; a guest or a missing
                // session leaves started false and falls through to the request-failed toast.
                UserSession session = SessionManager.InstanceHolder.instance.getLoginUser();
                if (session != null && !session.isGuest) {
                    BankCardGatewayPayRequest request = BankCardGatewayPayRequest.create(context, payChannel, payRequest);
                    request.cardNo = cardNumber;
                    request.cardPwd = cardPwd;
                    request.actionInfo = actionInfo;
                    request.callbackInfo = orderInfo;
                    request.mergePayment = mergePayment;
                    ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));
                    started = true;
                }

                if (!started) {
                    controller.refreshContent();
                    PayViewHelper.showResourceToast(controller.getContext(), "bdp_paycenter_tips_request_fali");
                }
            }
        };

        // In confirm mode the threshold is the fixed amount moneyCent; otherwise it is 0, so the
        // filter below only drops options with a negative expireTime.
        controller.initialized = payState.needConfirm;
        controller.threshold = payState.needConfirm ? moneyCent : 0;
        controller.payRequest = payState;
        controller.pendingItems = channelGroup.options;
        controller.payItems = new ArrayList<>();
        if (controller.pendingItems != null) {
            // 只保留不低于金额门槛的点卡
            for (int i = 0; i < controller.pendingItems.size(); i++) {
                // For example, a threshold of 5000 with options whose expireTime is 3000, 5000 and
                // 10000 keeps the last two, and their positions become the group indices used by
                // the page.
                if (controller.pendingItems.get(i).expireTime >= controller.threshold) {
                    controller.payItems.add(controller.pendingItems.get(i));
                }
            }
            // denominations is built only when pendingItems is non-null, and its index i always
            // matches payItems index i.
            controller.denominations = new ArrayList<>();
            // denominations stays index-aligned with payItems: a card whose load fails gets
            // an empty list rather than being skipped.
            for (int i = 0; i < controller.payItems.size(); i++) {
                try {
                    controller.denominations.add(controller.getAvailableAmounts(i));
                } catch (Exception e) {
                    controller.denominations.add(new ArrayList<Long>());
                    e.printStackTrace();
                }
            }
        }
        // Shows the configured controller; the listener and the filtered lists must already be in
        // place, because they are assigned above this call.
        payContext.replaceController(controller, null);
    }
}
