/*
 * Builds and parses a login request that carries a BDUSS, user name and uid with action type 2.
 * buildRequestBody sends the three values. After the common checks in
 * BaseLoginRequest.handleResult, parseAccountInfo requires AccountID and AutoLoginSign and stores
 * a type-0 Token. It then copies the optional online time, real-name status and anti-addiction
 * time onto the session.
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
 * 通过BDUSS登录
 */
public final class BdussLoginRequest extends BaseLoginRequest {
    private String bduss;
    private String userName;
    private String uid;

    private BdussLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * Every instance uses encrypt type 4 and action type 2. nickName is sent as "UserName" and
     * later becomes session.nickName.
     */
    public static BdussLoginRequest create(Context context, String nickName, String bduss, String uid) {
        BdussLoginRequest instance = new BdussLoginRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        instance.setEncryptType(4);
        instance.actionType = 2;
        instance.bduss = bduss;
        instance.userName = nickName;
        instance.uid = uid;
        return instance;
    }

    /**
     * 解析账号信息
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

        // A missing number leaves createTime unchanged. longValue drops any fraction, so 12.7
        // becomes 12.
        Number ol = JsonUtils.getNumber(response, "OnlineTime");
        if (ol != null) {
            session.createTime = ol.longValue();
        }

        // For example "1" sets version to 1. Non-numeric text is printed and ignored, leaving
        // version as it was.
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

        // Stored as updateTime. As with OnlineTime, a missing value leaves the field untouched.
        Number anti = JsonUtils.getNumber(response, "AntiAddictionTime");
        if (anti != null) {
            session.updateTime = anti.longValue();
        }

        return retValue;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("BDUSS", bduss);
        request.put("UserName", userName);
        request.put("Uid", uid);
        return request;
    }
}
