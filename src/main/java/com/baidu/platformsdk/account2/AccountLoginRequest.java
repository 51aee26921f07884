/*
 * Handles the login response for action type 61, sent with encrypt type 0. After the base class
 * parses the common account fields, it requires a non-empty AccountID and AutoLoginSign in the
 * response data and stores them on the session as a type 0 credential. The returned pair holds a
 * success flag and, on failure, a message naming the missing field.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class AccountLoginRequest extends BaseLoginRequest
{
    private AccountLoginRequest(Context context, String url, ProtocolContext builder)
    {
        super(context, url, builder);
    }

    public static AccountLoginRequest create(Context context)
    {
        AccountLoginRequest request = new AccountLoginRequest(context, ApiConfig.accountUrl, ProtocolContext.getInstance());
        request.setEncryptType(0);
        request.actionType = 61;
        return request;
    }

    @Override
    protected Pair2<Boolean, String> parseAccountInfo(UserSession account, JSONObject data)
    {
        // The pair returned by the base parse is discarded, so only the two field checks below
        // decide this method's result.
        super.parseAccountInfo(account, data);
        
        Pair2<Boolean, String> ret = new Pair2<Boolean, String>(true, null);
        
        String uid = JsonUtils.optString(data, "AccountID");
        // The checks run in order: a missing AccountID is reported without reading AutoLoginSign,
        // so at most one absent field is named.
        if (TextUtils.isEmpty(uid)) {
            ret.first = false;
            ret.second = getAbsentMessage("AccountID");
        } else {
            String token = JsonUtils.optString(data, "AutoLoginSign");
            if (TextUtils.isEmpty(token)) {
                ret.first = false;
                ret.second = getAbsentMessage("AutoLoginSign");
            } else {
                // new credential
                Token credential = new Token();
                credential.type = 0;
                credential.uid = uid;
                credential.sign = token;
                account.credential = credential;
            }
        }
        
        return ret;
    }
}
