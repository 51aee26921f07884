/*
 * Guest auto-login request with action type 62 that sends the stored credential's type, uid and
 * sign. The new Token built in parseAccountInfo keeps the request token's type but takes uid and
 * sign from the response. That Token is used to look up a stored passport for the BDUSS. Non-zero
 * token types turn off session registration. Error code 36005 hands the token to startPay.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客的AutoLoginSign登录
 */
public final class GuestLoginRequest extends BaseLoginRequest {
    private String userName;
    /**
     * Credential taken from create. It must be non-null, because create, parseAccountInfo and
     * buildRequestBody all read it.
     */
    private Token token; // 登录使用的凭证

    private GuestLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * userName is always null here, so the session's nickName ends up null after a successful
     * login.
     */
    public static GuestLoginRequest create(Context context, Token token) {
        GuestLoginRequest instance = new GuestLoginRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        instance.setEncryptType(4);
        instance.actionType = 62;
        instance.userName = null;
        instance.token = token;

        // With a type other than 0, handleResult skips saveLoginUser and startKeepAlive.
        if (token.type != 0) {
            instance.setSaveSession(false); // 非默认类型的凭证不保存会话
        }
        return instance;
    }

    /**
     * Requires AccountID and AutoLoginSign, failing on the first one that is empty. The type is
     * copied from the request token, so a type-2 guest still triggers the HasEmail_91 check in
     * handleResult.
     */
    @Override
    protected final Pair2<Boolean, String> parseAccountInfo(UserSession session, JSONObject response) {
        super.parseAccountInfo(session, response);
        Pair2<Boolean, String> retValue = new Pair2<Boolean, String>(true, null);
        // 解析帐号信息
        String uid = JsonUtils.getString(response, "AccountID");
        if (TextUtils.isEmpty(uid)) {
            retValue.first = false;
            retValue.second = getAbsentMessage("AccountID");
            return retValue;
        }

        String sign = JsonUtils.getString(response, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            retValue.first = false;
            retValue.second = getAbsentMessage("AutoLoginSign");
            return retValue;
        }

        Token t = new Token();
        t.type = token.type;
        t.uid = uid;
        t.sign = sign;

        session.nickName = userName;
        session.credential = t;

        // The lookup uses the new credential. When no passport is found, baiduBduss keeps whatever
        // value it had.
        PassportInfo info = SessionManager.InstanceHolder.instance.loadPassport(context, t);
        if (info != null) {
            session.baiduBduss = info.bsData;
        }

        return retValue;
    }

    /**
     * The type is sent as text, so type 0 becomes "0". The sign goes under "guestAutoLoginSign",
     * not "AutoLoginSign".
     */
    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("AccountIDType", String.valueOf(token.type));
        request.put("AccountIDValue", token.uid);
        request.put("guestAutoLoginSign", token.sign);
        return request;
    }

    /**
     * Only 36005 calls startPay with the request token. The case runs on into default, whose break
     * changes nothing. Every code returns true.
     */
    @Override
    protected final boolean handleErrorCode(ProtocolContext protocolContext, int errorCode) {
        switch (errorCode) {
        case 36005: {
            protocolContext.startPay(context, token);
        }
        default:
            break;
        }

        return true;
    }
}
