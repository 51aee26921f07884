/*
 * Receives the password-verify reply: it always hides loading, then continues to payment on code
 * 0, shows a network-error toast for unknown codes, or shows the server message otherwise.
 */
package com.baidu.platformsdk.pay.flow;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;

final class PayFlowPaymentCallback implements ICallback {
    final PayFlow flow;

    PayFlowPaymentCallback(PayFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onCallback(int i, String str, Object obj) {
        flow.payView.hideLoading();
        if (i == 0) {
            flow.proceedToPay();
        } else if (PayCodeUtils.isUnknownCode(i)) {
            PayViewHelper.showResourceToast(flow.activity, "bdp_paycenter_tip_payment_network_error");
        } else {
            PayViewHelper.showToast(flow.activity, str);
        }
    }
}
