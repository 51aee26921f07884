/*
 * Runs the game card top-up. startPay builds a GameCardChannel controller from the channel group,
 * keeping only options whose reach covers the balance, and shows it. The controller calls onPay
 * with the chosen option, amount and card data. onPay sets the order's amounts and the selected
 * channel, then sends a BankCardPayRequest, but only for a logged-in non-guest user. The answer
 * starts a success or fail result query through startPayment, or shows a network-error toast for
 * other codes.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.app.Activity;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.base.ChannelListFlow;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayChannelInfo;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.pay.order.BankCardPayRequest;
import com.baidu.platformsdk.pay.order.CardPayResult;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏点卡充值
 */
public final class GameCardPayChannel extends ChannelListFlow {

    /**
     * 界面组件
     */
    GameCardChannel gameCardState;

    /**
     * 卡充值的返回结果
     */
    protected CardPayResult orderResult;

    @Override
    public final void startPay() {

        gameCardState = new GameCardChannel(payContext);
        PerformanceTag tag = PerformanceTag.create(26);
        PerformanceReporter.reportTag(gameCardState.getContext(), tag);

        // A confirmed order shows its fixed amount as the balance. Otherwise the balance is 0, so
        // any option whose product below is zero or more passes the filter.
        if (payState.needConfirm) {
            //确认型显示金额
            gameCardState.balance = moneyCent;
        } else {
            gameCardState.balance = 0;
        }

        GameCardChannel state = gameCardState;
        PayChannel group = channelGroup;
        state.payConfig = payState;
        state.affordableItems = group.options;
        // items and balances are filled together, so index i of one matches index i of the other;
        // the panel relies on this by using one selectedIndex for both.
        state.items = new ArrayList<ChannelOption<?>>();
        // If the group has no option list, items stays empty and balances is left unset.
        if (state.affordableItems != null) {
            state.balances = new ArrayList<List<Long>>();
            for (ChannelOption<?> option : state.affordableItems) {
                // Each option's payload must be a GameCardConfig. An option passes when ratio
                // times expireTime is at least the balance. Example: ratio 0.9 and expireTime
                // 10000 give 9000, which passes for a balance of 5000 but not for 10000.
                double cardCent = ((GameCardConfig) option.payload).ratio * option.expireTime;
                if (cardCent >= state.balance) {
                    state.items.add(option);
                    state.balances.add(state.filterAffordable(option));
                }
            }
        }

        // Copies needConfirm; the panel uses it to choose between a confirmation dialog and paying
        // directly.
        gameCardState.pendingRefresh = payState.needConfirm;
        gameCardState.listener = new GameCardListener() {

            @Override
            public final void onPay(ChannelOption<GameCardConfig> option,
                    long moneyCent, String cardNumber, String cardPwd) {
                boolean hasNet = false;
                getClass();
                new StringBuilder("payChannel name :").append(option.value).append(",money cent :")
                        .append(moneyCent).append(" , cardNumber:").append(cardNumber)
                        .append(",cardPwd:").append(cardPwd);
                LogUtils.debug();

                PerformanceTag tag = PerformanceTag.create(27);
                PerformanceReporter.reportTag(gameCardState.getContext(), tag);

                GameCardPayChannel self = GameCardPayChannel.this;
                // Only an order without a confirmed amount takes the chosen amount as its total;
                // both kinds take it as the channel's part.
                if (!self.payState.needConfirm) {
                    // 无确认型显示金额
                    self.payState.totalPriceCent = moneyCent;
                }
                // Setting selectedChannel here lets startPayment read its status and summary
                // later.
                self.selectedChannel = option;
                self.payState.channelPayCent = moneyCent;
                self.gameCardState.showLoading(null);
                PayViewHelper.logPayAmounts(self.getClass(), self.payState);

                Activity activity = self.payContext.activity;
                PayChannelInfo payParams = self.payParams;
                PayGoods data = self.payData;
                PayActions action = self.payExtra;
                OrderInfo state = self.payState;
                // Handles the request's answer; loading is hidden first in every case.
                ICallback callback = new ICallback() {
                    @Override
                    public final void onCallback(int resultCode, String resultMsg, Object data) {
                        CardPayResult response = (CardPayResult) data;
                        self.gameCardState.hideLoading();
                        // Code 0 starts a success query. orderResult is set from the answer first,
                        // so its cashOrderSerial is passed, or an empty string when the answer
                        // carried no data.
                        if (resultCode == 0) {
                            self.orderResult = response;
                            self.startPayment(PayResultStatus.success, resultMsg,
                                    self.orderResult == null ? "" : self.orderResult.cashOrderSerial);
                        } else {
                            // On failure orderResult is not updated, so the serial comes from an
                            // earlier success or is empty.
                            if (PayCodeUtils.isValidCode(resultCode)) {
                                self.startPayment(PayResultStatus.fail, resultMsg,
                                        self.orderResult == null ? "" : self.orderResult.cashOrderSerial);
                            } else {
                                PayViewHelper.showResourceToast(self.gameCardState.getContext(),
                                        "bdp_paycenter_tip_payment_network_error");
                            }
                        }
                    }
                };

                UserSession session = SessionManager.InstanceHolder.instance.getLoginUser();
                // Only a logged-in non-guest session sends the request. Otherwise hasNet stays
                // false, loading is hidden and a request-failed toast appears.
                if (session != null && !session.isGuest) {
                    BankCardPayRequest request = BankCardPayRequest.create(activity, option, state);
                    request.cardNo = cardNumber;
                    request.cardPwd = cardPwd;
                    request.actionInfo = action;
                    request.callbackInfo = data;
                    request.mergePayment = payParams;
                    ExecutorPool.createInstance()
                            .send(request, CallbackWrapper.wrap(callback));
                    hasNet = true;
                }

                if (!hasNet) {
                    self.gameCardState.hideLoading();
                    PayViewHelper.showResourceToast(self.gameCardState.getContext(),
                            "bdp_paycenter_tips_request_fali");
                }
            }
        };
        // Shows the card controller in place of the current one; payment continues only when it
        // calls the listener.
        payContext.replaceController(gameCardState, null);
    }
}
