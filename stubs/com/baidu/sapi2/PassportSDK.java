// Stand-in for the passport SDK's login entry (com.baidu.sapi2.PassportSDK): password, SMS-code, one-key and social login against SapiAccountManager's accounts, registration by phone and password change.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.SocialType;

public final class PassportSDK {
    static final int ERROR_ACCOUNT = -101;
    static final int ERROR_CODE = -102;
    static final int ERROR_SOCIAL = -103;
    private static final PassportSDK INSTANCE = new PassportSDK();
    private SmsViewLoginCallback smsCallback;
    private boolean registering;

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    /** Login by user name (or phone) and password, for the web-login screen. */
    public void loginByPassword(String name, String password, WebAuthListener listener) {
        SapiAccount account = SapiAccountManager.find(name, false);
        if (account == null || !password.equals(account.password)) {
            listener.onFailure(new WebAuthResult(ERROR_ACCOUNT, "帐号或密码错误", "password", null));
            return;
        }
        listener.beforeSuccess(account);
        SapiAccountManager.getInstance().login(account);
        listener.onSuccess(new WebAuthResult(0, "登录成功", "password",
                name.equals(account.phone) ? "phone" : "username"));
    }

    /** The SmsLoginView on screen reports to callback; dv only carries options for the real server. */
    public void startSmsViewLogin(SmsViewLoginCallback callback, String dv) {
        smsCallback = callback;
        registering = false;
    }

    /** As startSmsViewLogin, but a phone that no account has is registered with the code sent to it. */
    public void startSmsViewRegister(SmsViewLoginCallback callback) {
        smsCallback = callback;
        registering = true;
    }

    /** SmsLoginView: sends a login code to the phone of an account (any phone when registering); false (after onFailure) if none has it. */
    public boolean sendSmsCode(String phone) {
        if (!registering && SapiAccountManager.find(phone, true) == null) {
            smsCallback.onFailure(new WebAuthResult(ERROR_ACCOUNT, "该手机号未注册", "sms", null));
            return false;
        }
        SapiAccountManager.sendSmsCode(phone);
        smsCallback.onCheckCodeViewShow();
        return true;
    }

    /** SmsLoginView: logs in with the code sent to phone. */
    public void loginBySms(String phone, String code) {
        if (registering && SapiAccountManager.find(phone, true) == null && code.equals(SapiAccountManager.lastSmsCode(phone))) {
            SapiAccountManager.register(phone);
        }
        SapiAccount account = SapiAccountManager.useSmsCode(phone, code);
        if (account == null) {
            smsCallback.onFailure(new WebAuthResult(ERROR_CODE, "验证码错误", "sms", null));
            return;
        }
        SapiAccountManager.getInstance().login(account);
        smsCallback.onSuccess(new WebAuthResult(0, "登录成功", "sms", "phone"));
    }

    /** SmsLoginView: its code field was hidden again. */
    public void hideSmsCodeView() {
        smsCallback.onCheckCodeViewHide();
    }

    /** Changes the password of the account holding bduss (the passport's own change-password page). */
    public void modifyPassword(String bduss, String oldPassword, String newPassword, WebAuthListener listener) {
        SapiAccount account = SapiAccountManager.byBduss(bduss);
        if (account == null) {
            listener.onFailure(new WebAuthResult(ERROR_ACCOUNT, "请先登录百度帐号", "password", null));
        } else if (account.password != null && !account.password.equals(oldPassword)) {
            listener.onFailure(new WebAuthResult(ERROR_CODE, "原密码错误", "password", null));
        } else {
            account.password = newPassword;
            listener.onSuccess(new WebAuthResult(0, "密码已修改", "password", null));
        }
    }

    public void loadThirdPartyLogin(WebAuthListener listener, WebSocialLoginDTO dto) {
        loadThirdPartyLogin(listener, dto.socialType);
    }

    /** The social apps (WeChat, QQ) that would authorise this login are not reachable here. */
    public void loadThirdPartyLogin(WebAuthListener listener, SocialType type) {
        String app = type == SocialType.WEIXIN ? "微信" : "QQ";
        listener.onFailure(new WebAuthResult(ERROR_SOCIAL, "未找到" + app + "客户端，无法授权登录", type.name(), null));
    }

    /** Logs in the account whose sign getOneKeyLoginIsAvailable issued, once bound to this device. */
    public void loadOneKeyLogin(Context context, String sign, OneKeyLoginCallback callback) {
        SapiAccount account = SapiAccountManager.useOneKeySign(context, sign);
        if (account == null) {
            callback.onFail(new OneKeyLoginResult(ERROR_CODE, "一键登录校验失败"));
            return;
        }
        SapiAccountManager.getInstance().login(account);
        callback.onSuccess(new OneKeyLoginResult(0, "登录成功"));
    }
}
