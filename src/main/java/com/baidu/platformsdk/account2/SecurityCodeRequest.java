/*
 * Submits an access token and a security code to the account endpoint with action type 19 and
 * encrypt type 4. The factory stores both values, and buildRequestBody sends them as "AccessToken"
 * and "SecurityCode". On response code 0 the result message is set to an empty string to mark
 * success.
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

public final class SecurityCodeRequest extends BaseRequest<Void>
{
    private String accessToken;
    private String securityCode;

    private SecurityCodeRequest(Context context, String url, ProtocolContext builder)
    {
        super(context, url, builder);
    }

    /**
     * The constructor is private, so all callers go through this factory and get the action and
     * encrypt types set.
     */
    public static SecurityCodeRequest create(Context context, String accessToken, String securityCode)
    {
        SecurityCodeRequest request = new SecurityCodeRequest(context, ApiConfig.accountUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.actionType = 19;
        request.accessToken = accessToken;
        request.securityCode = securityCode;
        return request;
    }
    
    @Override
    public final String getUrl()
    {
        
        // The static account URL is read on each call and is used unless it is null or empty.
        return (!TextUtils.isEmpty(ApiConfig.accountUrl)) ? ApiConfig.accountUrl : super.getUrl();
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext builder) throws JSONException
    {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        // A null code makes JSONObject.put remove the key, so the body then carries only the
        // access token.
        body.put("SecurityCode", securityCode);
        return body;
    }

    @Override
    public final boolean handleResult(ProtocolContext builder, int rc, Pair2<String, Void> result,
            JSONObject response)
    {
        // Base handling sets the default message; code 0 replaces it with an empty string, and
        // true is returned either way.
        super.handleResult(builder, rc, result, response);
        if (rc == 0) {
            result.first = "";
        }
        return true;
    }
    
}
