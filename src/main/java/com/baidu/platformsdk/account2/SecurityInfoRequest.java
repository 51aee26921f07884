/*
 * Fetches a security info string for an access token with action type 18 and encrypt type 4. On
 * response code 0 with a non-empty "SecurityInfo" field, it returns the text wrapped in a
 * SecurityInfo of type 2, with an empty message marking success.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecurityInfoRequest extends BaseRequest<SecurityInfo>
{
    private String accessToken;
    private SecurityInfoRequest(Context context, String url, ProtocolContext builder)
    {
        super(context, url, builder);
    }

    public static SecurityInfoRequest create(Context context, String accessToken)
    {
        SecurityInfoRequest request = new SecurityInfoRequest(context, ApiConfig.accountUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.actionType = 18;
        request.accessToken = accessToken;
        return request;
    }

    @Override
    public final String getUrl()
    {
        
        // Uses the static account URL when non-empty, otherwise the base class URL.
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
    public final boolean handleResult(ProtocolContext builder, int rc, Pair2<String, SecurityInfo> result,
            JSONObject response)
    {
        super.handleResult(builder, rc, result, response);
        // If the code is 0 but the "SecurityInfo" field is missing or empty, result.first and
        // result.second are left as the base handler set them.
        if (rc == 0) {
            String question = JsonUtils.optString(response, "SecurityInfo");
            if (!TextUtils.isEmpty(question)) {
                result.first = "";
                SecurityInfo info = new SecurityInfo();
                info.info = question;
                // Type 2 is the only type this request ever assigns.
                info.type = 2;
                result.second = info;
            }
        }
        return true;
    }
    
}
