/*
 * SDK auto-login request with action type 46 that sends a stored credential's type, uid and sign,
 * plus an optional user name. Like the guest request, it keeps the request token's type on the new
 * Token and fills the BDUSS from a stored passport. It also copies the optional online time,
 * real-name status and anti-addiction time onto the session. For type-0 credentials it then
 * rejects the login when auto-login is enabled and the session has neither a BDUSS nor a bound
 * phone.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ServerTime;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于 SDK 的自动登陆，使用 AutoLoginSign 来免密登录
 */
public final class TokenLoginRequest extends BaseLoginRequest {
    /**
     * Stays null when create gets an empty name, so it is left out of the request body.
     */
    private String userName;
    private Token token;// 登录使用的凭证

    private TokenLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * Every instance uses encrypt type 4 and action type 46. The token must be non-null, since its
     * type is read here.
     */
    public static TokenLoginRequest create(Context context, String userName, Token token) {
        TokenLoginRequest instance = new TokenLoginRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        instance.setEncryptType(4);
        instance.actionType = 46;
        if (!TextUtils.isEmpty(userName)) {
            instance.userName = userName;
        }
        instance.token = token;

        // With a type other than 0, handleResult skips saveLoginUser and startKeepAlive.
        if (token.type != 0) {
            instance.setSaveSession(false); // 非默认类型的凭证不保存会话
        }
        return instance;
    }

    /**
     * Fails with an absent-field message when AccountID or AutoLoginSign is empty. It can also
     * fail at the end with the token-invalid resource message.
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

        // When no passport is found, baiduBduss stays unset, which feeds the validity check below.
        PassportInfo info = SessionManager.InstanceHolder.instance.loadPassport(context, t);
        if (info != null) {
            session.baiduBduss = info.bsData;
        }

        Number ol = JsonUtils.getNumber(response, "OnlineTime");
        if (ol != null) {
            session.createTime = ol.longValue();
        }

        // Non-numeric text is printed and ignored, so version keeps its prior value.
        String rh = JsonUtils.getString(response, "IsRealNameAuth");
        if (!TextUtils.isEmpty(rh)) {
            try {
                int v = Integer.parseInt(rh);
                session.version = v;
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Number anti = JsonUtils.getNumber(response, "AntiAddictionTime");
        if (anti != null) {
            session.updateTime = anti.longValue();
        }

        // hasPhoneNum was already set by handleResult before this method ran. If auto-login is
        // enabled, baiduBduss is empty and hasPhoneNum is false, updateAccount is called with the
        // server time. The method then returns false, so handleResult saves nothing.
        if (session.credential.type == 0) {
            Context ctx = context;
            boolean flag;

            // 无BDUSS且未绑定手机时视为凭证失效
            if (Config.GameConfigHolder.instance.autoLoginEnabled && session != null
                    && TextUtils.isEmpty(session.baiduBduss) && !session.hasPhoneNum) {
                SessionManager.InstanceHolder.instance.updateAccount(ctx, session.credential, ServerTime.getServerTime());
                flag = false;
            }
            else {
                flag = true;
            }

            if (!flag) {
                retValue.first = false;
                retValue.second = ResourceUtils.getString(this.context, "bdp_error_token_invalid");
            }
        }

        return retValue;
    }

    /**
     * The type is sent as text. The sign goes under "AutoLoginSign", and a null user name drops
     * the "UserName" key.
     */
    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("AccountIDType", String.valueOf(token.type));
        request.put("AccountIDValue", token.uid);
        request.put("AutoLoginSign", token.sign);
        request.put("UserName", userName);
        return request;
    }

    /**
     * Only 36005 calls startPay with the request token, then runs on into default, which does
     * nothing. Every code returns true.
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
