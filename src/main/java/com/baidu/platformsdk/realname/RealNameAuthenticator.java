/*
 * Decides whether a logged-in user passes real-name checking and reports the outcome through one
 * ResultCallback. start checks the config switch and the login session, verifyUser asks the server
 * for the user's status, and an unverified user is sent to RealNameAuthView, whose result returns
 * through AuthResultCallback. Every path ends in onAuthResult, which applies the enforcement
 * setting before calling the callback. allowSkip must be set before start, since it picks the flag
 * sent to the server and to the page.
 */
package com.baidu.platformsdk.realname;

import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.realname2.RealNameInfo;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.widget.LoadingDialog;

public final class RealNameAuthenticator {
    /**
     * true sends flag "0" to the server and the page. false sends "1" and also makes a cashier
     * block end the check as a failure.
     */
    public boolean allowSkip = true;
    /**
     * Holds the page URL, taken from realNameAuthUrl in verifyUser and read by startAuth.
     */
    String userId = null;
    /**
     * loading的dialog
     */
    LoadingDialog loadingDialog;
    private ResultCallback resultCallback = null;
    ControllerHost controller;

    public RealNameAuthenticator(ControllerHost host, ResultCallback callback) {
        controller = host;
        resultCallback = callback;
        loadingDialog = new LoadingDialog(host.activity);
    }

    public final void start() {
        // 判断开关是否开启
        if (Config.GameConfigHolder.instance.realNameAuthOpen) {
            UserSession loginUser = SessionManager.InstanceHolder.instance.getLoginUser();
            new StringBuilder("LoginUser: ").append(loginUser);
            LogUtils.init();
            if (loginUser != null) {
                verifyUser(loginUser);
            } else {
                // A missing login user is reported as a failure with reason 1, the same code a
                // cancel uses.
                onAuthResult(false, 1, null);
            }
        } else {
            new StringBuilder("realNameAuthOpen: ").append(Config.GameConfigHolder.instance.realNameAuthOpen);
            LogUtils.init();
            onAuthResult(true, 0, null);
        }
    }

    /**
     * 回调实名认证结果
     */
    public final void onAuthResult(boolean success, int reason, String extra) {
        // A failure reaches the callback as false only when realNameAuthEnforce is on; otherwise
        // every outcome becomes true, while reason and extra pass through unchanged. For example,
        // (false, 2, info) with enforcement off becomes (true, 2, info). The toast appears only
        // for an enforced failure while skipping is allowed.
        boolean realNameAuthEnforce = Config.GameConfigHolder.instance.realNameAuthEnforce;
        if (!success && realNameAuthEnforce && allowSkip) {
            Toast.makeText(controller.activity, "实名认证失败，退出登录", Toast.LENGTH_LONG).show();
        }
        resultCallback.onAuthResult(!success && realNameAuthEnforce ? false : true, reason, extra);
    }

    private void verifyUser(UserSession session) {
        // The dialog is shown before the request and hidden first thing in the callback, whatever
        // the result.
        loadingDialog.loadStatusShow(null);
        String authFlag = allowSkip ? "0" : "1";
        AccountFacade.realNameAuth(
                controller.activity, session.accessToken, authFlag , new ICallback() {
                    @Override
                    public final void onCallback(int resultCode, String msg, Object data) {
                        RealNameInfo info = (RealNameInfo) data;
                        loadingDialog.loadStatusHide();
                        if (resultCode == 0 && info != null) {
                            // 根据用户是否认证分别进行处理
                            if ("0".equals(info.isRealNameAuth)) {
                                userId = info.realNameAuthUrl;
                                startAuth(session);
                            } else {
                                // 添加已认证状态缓存
                                DeviceUtils.saveAuthInfo(
                                        controller.activity, info.oauthId, info.toJsonString());
                                if (allowSkip) {
                                    onAuthResult(true, 0, null);
                                } else {
                                    // 检测是否能够进收银台，否则关闭
                                    if (info.isEnterCashier.equals("0")) {
                                        onAuthResult(true, 0, null);
                                    } else {
                                        onAuthResult(
                                                false, 2, info.authInfo);
                                    }
                                }
                            }
                        } else {
                            // A failed request or missing data passes the server's result code and
                            // message through as reason and extra.
                            onAuthResult(false, resultCode, msg);
                        }
                    }
                });
    }

    /**
     * 开始认证并返回结果，RealNameInfo为实名认证的有效信息
     */
    private void startAuth(UserSession session) {
        String authFlag = allowSkip ? "0" : "1";
        // The view gets the stored page URL and the same "0" or "1" flag as its from value.
        RealNameAuthView view = new RealNameAuthView(
                controller, userId, session.accessToken, authFlag, new AuthResultCallback(this));
        // replaceController swaps the current screen for the auth page; the result arrives later
        // through AuthResultCallback.
        controller.replaceController(view, null);
    }

    public interface ResultCallback {
        void onAuthResult(boolean result, int statusCode, String desc);
    }
}
