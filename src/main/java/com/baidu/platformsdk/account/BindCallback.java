/*
 * Receives the result of the access-token login started by ConfirmLoginListener. It reports device
 * state tag 204 with a success flag and hides the controller's loading dialog. On status 0 it
 * calls SessionManager's logoutCallback with code 0 and the login text; otherwise it toasts the
 * description.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.performance.DeviceStateTag;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ToastUtil;

final class BindCallback implements ICallback<Object> {
    final AccountUpgradeController controller;
    final Context context;

    BindCallback(AccountUpgradeController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void onCallback(int statusCode, String description, Object rawData) {
        PerformanceReporter.reportTag(context,
                DeviceStateTag.create2(204).withState(statusCode == 0));

        controller.hideLoading();
        // logoutCallback is not checked for null here; ConfirmLoginListener creates this callback
        // only after its own check.
        if (statusCode == 0) {
            SessionManager.InstanceHolder.instance.logoutCallback.onCallback(
                    0,
                    context.getString(ResIdUtils.getResId(context, "bdp_passport_login", "string")),
                    null
            );
        } else {
            ToastUtil.show(context, description);
        }
    }

}
