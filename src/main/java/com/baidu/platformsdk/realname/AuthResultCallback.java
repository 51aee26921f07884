/*
 * Turns the outcome of the real-name web page into a result on the owning RealNameAuthenticator. A
 * cancel becomes a failure with reason 1. A success caches the returned info, updates the
 * logged-in session's fields, and then reports either a pass or a cashier block with reason 2.
 */
package com.baidu.platformsdk.realname;

import android.text.TextUtils;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.realname2.RealNameInfo;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.utils.DeviceUtils;

final class AuthResultCallback implements RealNameAuthView.ViewListener {
    final RealNameAuthenticator authenticator;

    AuthResultCallback(RealNameAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public final void onCancel() {
        authenticator.onAuthResult(false, 1, null);
    }

    @Override
    public final void onAuthSuccess(RealNameInfo info) {
        DeviceUtils.saveAuthInfo(authenticator.controller.activity, info.oauthId, info.toJsonString());
        try {
            UserSession session;
            session = SessionManager.InstanceHolder.instance.getLoginUser();
            if (session != null) {
                // A non-numeric isRealNameAuth or antiAddictionTime throws here and is caught
                // below, so the session may be left partly updated, but a result is still reported
                // afterwards.
                session.version = Integer.parseInt(info.isRealNameAuth);
                if (!TextUtils.isEmpty(info.antiAddictionTime)) {
                    session.updateTime = Long.parseLong(info.antiAddictionTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 检测是否能够进收银台，否则关闭
        if (!authenticator.allowSkip && info.isEnterCashier.equals("1")) {
            authenticator.onAuthResult(
                    false, 2, info.authInfo);
        } else {
            authenticator.onAuthResult(
                    true, 0, null);
        }
    }
}
