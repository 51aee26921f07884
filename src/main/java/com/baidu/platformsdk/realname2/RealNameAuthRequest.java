/*
 * Requests real-name authentication data for an access token with action type 55. On success
 * handleResult requires five response fields and builds a RealNameInfo from them. It also copies
 * the status and anti-addiction time into the logged-in session's version and updateTime. A
 * non-zero error code returns true without filling result.
 */
package com.baidu.platformsdk.realname2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名制认证请求
 */
public final class RealNameAuthRequest extends BaseRequest<RealNameInfo> {
    private String accessToken;
    private String from;

    private RealNameAuthRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * 创建实名制请求
     */
    public static RealNameAuthRequest create(Context context, String accessToken, String from) {
        // Every instance uses encrypt type 4 and action type 55. from is sent as "From".
        RealNameAuthRequest instance = new RealNameAuthRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        instance.setEncryptType(4);
        instance.actionType = 55;
        instance.accessToken = accessToken;
        instance.from = from;
        return instance;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("AccessToken", accessToken);
        request.put("From", from);
        return request;
    }

    /**
     * Fields are checked in order, and the first empty one becomes the absent-field message with a
     * false return. AntiAddictionTime is optional.
     */
    @Override
    public final boolean handleResult(ProtocolContext protocolContext, final int errorCode, final Pair2<String, RealNameInfo> result, JSONObject response) {
        super.handleResult(protocolContext, errorCode, result, response);

        if (errorCode != 0) {
            return true;
        }

        String authVersion = JsonUtils.getString(response, "IsRealNameAuth");
        if (TextUtils.isEmpty(authVersion)) {
            result.first = getAbsentMessage("IsRealNameAuth");
            return false;
        }

        String oauthId = JsonUtils.getString(response, "BaiduOauthID");
        if (TextUtils.isEmpty(oauthId)) {
            result.first = getAbsentMessage("BaiduOauthID");
            return false;
        }

        String authInfo = JsonUtils.getString(response, "AuthInfo");
        if (TextUtils.isEmpty(authInfo)) {
            result.first = getAbsentMessage("AuthInfo");
            return false;
        }

        String redirectUrl = JsonUtils.getString(response, "RealNameAuthUrl");
        if (TextUtils.isEmpty(redirectUrl)) {
            result.first = getAbsentMessage("RealNameAuthUrl");
            return false;
        }

        String enterCashier = JsonUtils.getString(response, "IsEnterCashier");
        if (TextUtils.isEmpty(enterCashier)) {
            result.first = getAbsentMessage("IsEnterCashier");
            return false;
        }

        RealNameInfo info = new RealNameInfo();
        info.authInfo = authInfo;
        info.oauthId = oauthId;
        info.isRealNameAuth = authVersion;
        // realNameAuthVer holds the app's own version from DeviceUtils, not a value from the
        // response.
        info.realNameAuthVer = DeviceUtils.getAppVersion(context);
        info.realNameAuthUrl = redirectUrl;
        info.isEnterCashier = enterCashier;
        info.antiAddictionTime = JsonUtils.getString(response, "AntiAddictionTime");

        // Only runs when a user is logged in. For example, an IsRealNameAuth of "1" sets version
        // to 1, and updateTime changes only when AntiAddictionTime is non-empty.
        UserSession up = SessionManager.InstanceHolder.instance.getLoginUser();
        if (up != null) {
            //更新实名信息的更新时间和版本号
            up.version = Integer.parseInt(info.isRealNameAuth);
            if (!TextUtils.isEmpty(info.antiAddictionTime)) {
                up.updateTime = Long.parseLong(info.antiAddictionTime);
            }
        }

        // The filled info is returned in result.second, with "ok" as the message.
        result.first = "ok";
        result.second = info;
        return true;
    }
}
