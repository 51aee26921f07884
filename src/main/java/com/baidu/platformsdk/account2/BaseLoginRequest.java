/*
 * Shared login response handling for the account requests. On error code 0, handleResult checks
 * Uid, HasPhoneNum, AccessToken and IsGuest and builds a UserSession from them. It then delegates
 * to the subclass parseAccountInfo, which must set session.credential because the type-2 check
 * reads it right after. Finally it can register the user and start keep-alive, always persists the
 * session, and returns it in result.second. Non-zero error codes go only to the handleErrorCode
 * hook.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 登录请求的基类
 */
class BaseLoginRequest extends BaseRequest<Object> {
    /**
     * When false, handleResult skips saveLoginUser and startKeepAlive, but the session is still
     * persisted with up.save.
     */
    private boolean saveSession = true;

    protected BaseLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    @Override
    public String getUrl() {
        String baseUrl = ApiConfig.baseUrl;
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }

        return super.getUrl();
    }

    /**
     * Must be called before the response is handled. The guest and token login requests turn it
     * off for credentials whose type is not 0.
     */
    public void setSaveSession(boolean saveSession) {
        this.saveSession = saveSession;
    }

    /**
     * 处理错误码
     */
    protected boolean handleErrorCode(ProtocolContext protocolContext, int errorCode) {
        return true;
    }

    /**
     * A non-zero errorCode returns true without filling result. On code 0 it returns false at the
     * first missing or badly formatted field, so the order of the checks decides which message the
     * caller sees.
     */
    @Override
    public final boolean handleResult(ProtocolContext protocolContext, final int errorCode, final Pair2<String, Object> result, JSONObject response) {
        super.handleResult(protocolContext, errorCode, result, response);

        if (errorCode != 0) {
            handleErrorCode(protocolContext, errorCode);
            return true;
        }

        // The "Uid" value is stored as userType. The account id itself comes later from AccountID
        // in parseAccountInfo.
        String userType = JsonUtils.getString(response, "Uid");
        if (TextUtils.isEmpty(userType)) {
            result.first = getAbsentMessage("Uid");
            return false;
        }

        // UserName and DisplayName are optional and may stay null.
        String nickName = JsonUtils.getString(response, "UserName");
        String shortName = JsonUtils.getString(response, "DisplayName");

        String hasPhone = JsonUtils.getString(response, "HasPhoneNum");
        if (TextUtils.isEmpty(hasPhone)) {
            result.first = getAbsentMessage("HasPhoneNum");
            return false;
        }

        String accessToken = JsonUtils.getString(response, "AccessToken");
        if (TextUtils.isEmpty(accessToken)) {
            result.first = getAbsentMessage("AccessToken");
            return false;
        }

        // These three fields are optional. uedaCode is only overwritten when Ueda is non-empty.
        String baiduOAuthAccessToken = JsonUtils.getString(response, "Baidu_AccessToken");
        String baiduOAuthUid = JsonUtils.getString(response, "BaiduOauthID");
        String uedaCode = JsonUtils.getString(response, "Ueda");

        UserSession up = new UserSession();
        up.userType = userType;
        up.accountName = nickName;
        up.shortName = shortName;
        try {
            // Any non-zero integer counts as true, for example "2" gives true and "0" gives false.
            // Non-numeric text such as "yes" yields a format message instead.
            up.hasPhoneNum = ((Integer.parseInt(hasPhone) == 0) ? false : true);
        }
        catch (NumberFormatException e) {
            result.first = getFormatMessage("HasPhoneNum");
            return false;
        }
        up.accessToken = accessToken;
        up.baiduOAuthAccessToken = baiduOAuthAccessToken;
        up.baiduOAuthUid = baiduOAuthUid;
        if (!TextUtils.isEmpty(uedaCode)) {
            up.uedaCode = uedaCode;
        }

        String guestStr = JsonUtils.getString(response, "IsGuest");
        if (TextUtils.isEmpty(guestStr)) {
            result.first = getAbsentMessage("IsGuest");
            return false;
        }
        try {
            up.isGuest = ((Integer.parseInt(guestStr) == 0) ? false : true);
        }
        catch (NumberFormatException e) {
            result.first = getFormatMessage("IsGuest");
            return false;
        }
        // 设置返回的游客是否可以绑定字段
        String isGuestForbid = JsonUtils.getString(response, "IsGuestForbid");
        // The literal text "null" is treated the same as a missing value. The static field is
        // written before parseAccountInfo runs, so it changes even if a later check fails.
        if (TextUtils.isEmpty(isGuestForbid) || isGuestForbid.equals("null")) {
            VisitorBindActivity.isGuestForbid = null;
        }
        else {
            VisitorBindActivity.isGuestForbid = isGuestForbid;
        }

        // For example, a guest whose DisplayName is "Guest123456789" (14 chars) gets substring(6),
        // "23456789", as both accountName and shortName.
        if (up.isGuest && !TextUtils.isEmpty(shortName) && shortName.length() > 8) { // 游客的显示名只保留后8位
            up.accountName = up.shortName = shortName.substring(shortName.length() - 8);
        }

        // Every subclass shown overrides this. The result must be non-null, because .first is read
        // at once.
        Pair2<Boolean, String> retValue = parseAccountInfo(up, response);
        if (!retValue.first) {
            // 解析账号信息出错
            result.first = retValue.second;
            return false;
        }

        // Only credentials of type 2 need HasEmail_91, which sets isRemembered with the same
        // zero/non-zero rule. Other types never read it.
        if (up.credential.type == 2) {
            String rem = JsonUtils.getString(response, "HasEmail_91");
            if (TextUtils.isEmpty(rem)) {
                result.first = getAbsentMessage("HasEmail_91");
                return false;
            }

            try {
                up.isRemembered = (Integer.parseInt(rem) == 0 ? false : true);
            }
            catch (NumberFormatException e) {
                result.first = getFormatMessage("HasEmail_91");
                return false;
            }
        }

        // The user is registered before keep-alive starts for that same session.
        if (saveSession) {
            protocolContext.saveLoginUser(context, up);

            protocolContext.startKeepAlive(context, up);
        }

        // Persisted whether or not saveSession is set.
        up.save(context);

        result.first = "ok";
        result.second = up;

        return true;
    }

    /**
     * Default returns null. handleResult dereferences the result, so subclasses must override
     * this.
     */
    protected Pair2<Boolean, String> parseAccountInfo(UserSession session, JSONObject response) {
        return null;
    }
}
