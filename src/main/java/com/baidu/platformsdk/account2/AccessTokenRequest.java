/*
 * Builds a request that sends one access token to the account endpoint with action type 9 and
 * encrypt type 4. Instances come only from the static factory, which stores the token that
 * buildRequestBody later puts in the body. On response code 0 the result message is set to an
 * empty string to mark success.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessTokenRequest extends BaseRequest<Void>
{
    private String accessToken;
    

    private AccessTokenRequest(Context context, String url, ProtocolContext builder)
    {
        super(context, url, builder);
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance with the
     * action type, encrypt type and token filled in.
     */
    public static AccessTokenRequest create(Context context, String accessToken)
    {
        AccessTokenRequest request = new AccessTokenRequest(context, ApiConfig.accountUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.actionType = 9;
        request.accessToken = accessToken;
        return request;
    }

    @Override
    public final String getUrl()
    {
        
        // The static account URL is read at call time, so a later change to it is picked up; the
        // base URL is used only when it is null or empty.
        return (!TextUtils.isEmpty(ApiConfig.accountUrl)) ? ApiConfig.accountUrl : super.getUrl();
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext builder) throws JSONException
    {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        return body;
    }

    @Override
    public final boolean handleResult(ProtocolContext builder, int rc, Pair2<String, Void> result,
            JSONObject response)
    {
        // Base handling runs first. Only code 0 overwrites its message with an empty string, and
        // the method returns true for every code.
        super.handleResult(builder, rc, result, response);
        if (rc == 0) {
            result.first = "";
        }
        return true;
    }
    
}
