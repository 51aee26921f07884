package com.baidu.platformsdk.account;

import android.view.View;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account2.SecurityInfo;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * Handles the result of the security-info query started by BindPhoneCheckController's get-code
 * button, updating that controller's widgets directly.
 */
final class SendCodeCallback implements ICallback {
    final BindPhoneCheckController controller;

    SendCodeCallback(BindPhoneCheckController controller) {
        this.controller = controller;
    }

    @Override
    public void onCallback(int resultCode, String resultMsg, Object extra) {
        // extra is cast before the result is checked, so for every result it must be a
        // SecurityInfo or null.
        SecurityInfo info = (SecurityInfo) extra;
        if (resultCode == 0) {
            controller.sentTip.setVisibility(View.VISIBLE);
            // A new countdown starts on each success and restores the get-code button when it
            // ends.
            new BindPhoneCheckController.CheckPhoneTimer(controller).start();
            
            // The bound number is stored and shown only when info is present; otherwise phoneNo
            // keeps its earlier value.
            if (info != null) {
                controller.phoneNo = info.info;
                controller.boundPhoneText.setText(controller.phoneNo);
                controller.boundPhoneLayout.setVisibility(View.VISIBLE);
                controller.desc.setVisibility(View.GONE);
            }
        } else {
            // A failed result reverses the disabled fetching state set by the click handler and
            // shows the server message.
            controller.getCodeButton.setEnabled(true);
            controller.getCodeButton.setText(ResIdUtils.getResId(controller.getContext(),
                    "bdp_account_bind_phone_check_phone_verifycode_get",
                    "string"));
            ToastUtil.show(controller.getContext(), resultMsg);
        }
    }
}
