/*
 * Runs a payment through the channel named "BaiduBean": it shows a loading state through the
 * BalanceListener, then builds a pay request from the selected option, the order info and the
 * extra pay data and sends it through ExecutorPool. The request goes out only when a user is
 * logged in; otherwise loading is hidden and a failure toast is shown. When the response arrives,
 * the callback hides loading, reports a performance tag and passes success or failure to
 * startPayment with the cash order serial. Codes that PayCodeUtils does not accept only produce a
 * network-error toast. orderResult keeps the BalanceInfo from the last successful response.
 */
package com.baidu.platformsdk.pay.channel.bean;

import android.content.Context;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.order.BalanceInfo;
import com.baidu.platformsdk.pay.order.PayBaseRequest;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.performance.DeviceStateTag;
import com.baidu.platformsdk.performance.PerformanceReporter;

public final class BeanPayChannel extends NamedChannelFlow {
    /**
     * Set only when a response carries code 0. A later failure reads the serial from whatever an
     * earlier success stored, or passes "" if none did.
     */
    BalanceInfo orderResult;
    /**
     * Supplies the Context and the loading UI for every step; it is given in the constructor and
     * never replaced.
     */
    BalanceListener payContext2;

    public BeanPayChannel(BalanceListener beanLoadCallback) {
        super("BaiduBean");
        this.payContext2 = beanLoadCallback;
    }

    /**
     * Every exit path hides the loading state shown first: either the response callback hides it,
     * or the branch with no logged-in user does.
     */
    @Override
    public final void startPay() {
        this.payContext2.showLoading(null);
        PayViewHelper.logPayAmounts(getClass(), this.payState);
        ICallback iCallback = new ICallback() {
            @Override
            public final void onCallback(int i, String str, Object obj) {
                BalanceInfo balanceInfo = (BalanceInfo) obj;
                BeanPayChannel.this.payContext2.hideLoading();
                // Reported with state false for every response, whatever its code, and paired with
                // tag 225, which is reported with state true once the request has been sent.
                PerformanceReporter.reportTag(BeanPayChannel.this.payContext2.getContext(), DeviceStateTag.create2(226).withState(false));
                // Code 0 means success. Other codes that PayCodeUtils accepts are reported as
                // failures through startPayment. Any remaining code never reaches startPayment and
                // only shows a toast.
                if (i == 0) {
                    BeanPayChannel.this.orderResult = balanceInfo;
                    BeanPayChannel.this.startPayment(PayResultStatus.success, str, BeanPayChannel.this.orderResult == null ? "" : BeanPayChannel.this.orderResult.cashOrderSerial);
                } else if (PayCodeUtils.isValidCode(i)) {
                    BeanPayChannel.this.startPayment(PayResultStatus.fail, str, BeanPayChannel.this.orderResult == null ? "" : BeanPayChannel.this.orderResult.cashOrderSerial);
                } else {
                    PayViewHelper.showResourceToast(BeanPayChannel.this.payContext2.getContext(), "bdp_paycenter_tip_payment_network_error");
                }
            }
        };
        Context context = this.payContext2.getContext();
        // Pays with the "BaiduBean" option that checkChannel found in the group.
        ChannelOption channelOption = selectedChannel;
        OrderInfo orderInfo = this.payState;
        PayGoods payGoods = this.payData;
        PayActions payActions = this.payExtra;
        // Records whether the request was dispatched, so the failure branch below runs only when
        // no user was logged in.
        boolean z = false;
        // the request is only sent while a user is logged in
        if (SessionManager.InstanceHolder.instance.getLoginUser() != null) {
            PayBaseRequest request = PayRequest.createRequestType0(context, channelOption, orderInfo);
            // Action and callback data are attached to the request before it is sent; setting them
            // after send would race the request.
            request.actionInfo = payActions;
            request.callbackInfo = payGoods;
            ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(iCallback));
            z = true;
        }
        if (!z) {
            this.payContext2.hideLoading();
            PayViewHelper.showResourceToast(this.payContext2.getContext(), "bdp_paycenter_tips_request_fali");
            return;
        }
        // Reached only after dispatch, so the no-login path reports no start tag.
        PerformanceReporter.reportTag(this.payContext2.getContext(), DeviceStateTag.create2(225).withState(true));
    }
}
