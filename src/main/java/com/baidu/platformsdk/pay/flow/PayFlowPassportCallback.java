/*
 * Handles the user's choice at the pay-password step of a PayFlow. Skipping sets step 2 and goes
 * straight to payment; confirming sets step 3, shows loading and sends a password-verify request
 * whose reply goes to PayFlowPaymentCallback. Guests and logged-out users get no request: loading
 * is hidden and a request-failed toast is shown.
 */
package com.baidu.platformsdk.pay.flow;

import android.app.Activity;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.setpassword.PwdInputListener;
import com.baidu.platformsdk.pay.order.PayPasswordRequest;
import com.baidu.platformsdk.protocol.ExecutorPool;

public final class PayFlowPassportCallback implements PwdInputListener {
    final PayFlow flow;

    public PayFlowPassportCallback(PayFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onSkip() {
        flow.step = 2;
        flow.proceedToPay();
    }

    @Override
    public final void onConfirm(String password) {
        boolean requested;
        // step is set before the request, so the payment controller built after a successful check
        // uses 3.
        flow.step = 3;
        flow.payView.showLoading(null);
        Activity activity = flow.activity;
        PayFlowPaymentCallback listener = new PayFlowPaymentCallback(flow);
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        if (user == null || user.isGuest) {
            requested = false;
        } else {
            // The wrapped callback receives the verify reply and continues the flow from there.
            ExecutorPool.createInstance().send(PayPasswordRequest.newVerifyPasswordRequest(activity, SessionManager.InstanceHolder.instance.getAccountName(), password), CallbackWrapper.wrap(listener));
            requested = true;
        }
        if (!requested) {
            flow.payView.hideLoading();
            PayViewHelper.showResourceToast(flow.activity, "bdp_paycenter_tips_request_fali");
        }
    }
}
