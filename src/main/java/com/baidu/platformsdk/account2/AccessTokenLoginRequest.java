/*
 * Builds and parses a login request that sends an access token, BDUSS, uid and user name with
 * action type 68. The create method fills the private fields, and buildRequestBody turns them into
 * JSON. BaseLoginRequest.handleResult checks the common response fields first. It then calls
 * parseAccountInfo here, which requires AccountID and AutoLoginSign. It stores a type-0 Token on
 * the session, together with the nickname and BDUSS the caller supplied.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过AccessToken和BDUSS登录
 */
public final class AccessTokenLoginRequest extends BaseLoginRequest {
    private String bduss;
    private String userName;
    private String uid;
    private String accessToken;

    private AccessTokenLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * The only way to get an instance, since the constructor is private. Every instance gets
     * encrypt type 4 and action type 68. nickName is sent as "UserName" and later becomes
     * session.nickName.
     */
    public static AccessTokenLoginRequest create(Context context, String accessToken, String nickName, String bduss, String uid) {
        AccessTokenLoginRequest instance = new AccessTokenLoginRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        instance.setEncryptType(4);
        instance.actionType = 68;
        instance.accessToken = accessToken;
        instance.userName = nickName;
        instance.bduss = bduss;
        instance.uid = uid;
        return instance;
    }

    /**
     * Returns (true, null) when both AccountID and AutoLoginSign are non-empty. Otherwise it
     * returns false and the absent-field message for the first missing one, which handleResult
     * copies into result.first. Only uid and sign come from the response. Nickname and BDUSS come
     * from this request.
     */
    @Override
    protected final Pair2<Boolean, String> parseAccountInfo(UserSession session, JSONObject response) {
        super.parseAccountInfo(session, response);
        Pair2<Boolean, String> retValue = new Pair2<Boolean, String>(true, null);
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
        t.type = 0;
        t.uid = uid;
        t.sign = sign;

        session.nickName = userName;
        session.credential = t;
        session.baiduBduss = bduss;

        return retValue;
    }

    /**
     * Uses ApiConfig.baseUrl whenever it is non-empty and falls back to the superclass URL only
     * when it is null or empty.
     */
    @Override
    public final String getUrl() {
        String baseUrl = ApiConfig.baseUrl;
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        return super.getUrl();
    }

    /**
     * Sends the four values under fixed keys. With Android's JSONObject, putting a null value
     * removes that key, so a null field is simply left out.
     */
    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("AccessToken", accessToken);
        request.put("BDUSS", bduss);
        request.put("Uid", uid);
        request.put("UserName", userName);
        return request;
    }
}
