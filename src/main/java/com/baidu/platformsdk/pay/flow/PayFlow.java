/*
 * Carries the state of one payment flow and moves it from a balance query to the payment
 * controller. A caller fills the public fields and calls startPay, which queries through
 * PayRequests and branches on the password state in the reply: state 1 updates and reloads
 * payView, state 2 sets step 4 and any other state sets step 1 before proceedToPay.
 * PayFlowPassportCallback also sets step, to 2 or 3, before calling proceedToPay.
 */
package com.baidu.platformsdk.pay.flow;

import android.app.Activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayTip;
import com.baidu.platformsdk.pay.setpassword.SetPasswordParams;
import com.baidu.platformsdk.pay.order.PayPasswordState;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class PayFlow {
    public PayGoods accountInfo;
    public PayActions bankInfo;

    public ControllerHost host;
    public Activity activity;
    public OrderInfo payConfig;
    public PayTip amountProvider;
    PayPasswordState balanceInfo;
    /**
     * Becomes the BalanceListener's layoutStyle, read only when that listener is first built.
     */
    int step = 0;
    public SetPasswordParams payView;
    private BalanceListener payTask;

    public PayFlow(ControllerHost host) {
        this.host = host;
        activity = this.host.activity;
    }

    public final void startPay() {
        // A false return means no query was sent, which is shown as an invalid-passport tip.
        if (!PayRequests.startPayQuery(activity, payConfig, new ICallback() {
            @Override
            public final void onCallback(int code, String msg, Object data) {
                PayPasswordState state = (PayPasswordState) data;
                if (code == 0) {
                    balanceInfo = state;
                    switch (balanceInfo.pwdState) {
                        case 1:
                            payView.accountToken = amountProvider.getDisplayText();
                            // The discount from the reply is computed and then formatted as cents
                            // for display.
                            payView.accountName = MoneyUtils.formatCent(MoneyUtils.computeDiscount(balanceInfo.discount));
                            payView.reload();
                            return;
                        case 2:
                            step = 4;
                            proceedToPay();
                            return;
                        default:
                            step = 1;
                            proceedToPay();
                            return;
                    }
                } else if (PayCodeUtils.isUnknownCode(code)) {
                    payView.showBackTip("");
                } else {
                    payView.showBackTip(ResourceUtils.getString(activity, "bdp_paycenter_tips_balance_get_fail"));
                }
            }
        })) {
            payView.showBackTip(ResourceUtils.getString(activity, "bdp_paycenter_tips_passport_invalid_passport"));
        }
    }

    final void proceedToPay() {
        // Built once and reused, so a later call with a different step still shows the listener
        // with the step it was first built with.
        if (payTask == null) {
            payTask = new BalanceListener(host);
            payTask.actions = bankInfo;
            payTask.goods = accountInfo;
            payTask.orderInfo = payConfig;
            payTask.tip = amountProvider;
            // balanceInfo must already hold a successful startPay reply, or this dereference
            // fails.
            payTask.discount = balanceInfo.discount;
            payTask.layoutStyle = step;
        }
        host.replaceController(payTask, null);
    }
}
