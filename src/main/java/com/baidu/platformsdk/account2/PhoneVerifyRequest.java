/*
 * Sends an access token and phone number to the account endpoint with action type 10 and encrypt
 * type 4. Three public factories choose the security variant. The basic one sends SecurityType "0"
 * with no code, and the other two send type "1" or "2" together with a security code. On response
 * code 0 the result message is set to an empty string to mark success.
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

public final class PhoneVerifyRequest extends BaseRequest<Void>
{
    private String accessToken;
    private String phoneNo;
    private String securityType;
    private String securityCode;
    

    private PhoneVerifyRequest(Context context, String url, ProtocolContext builder)
    {
        super(context, url, builder);
        // A null securityType marks the basic variant. The factory overwrites this field after
        // construction.
        securityType = null;
    }

    /**
     * Passes a null type and code, so buildRequestBody sends SecurityType "0" and leaves out
     * SecurityCode.
     */
    public static PhoneVerifyRequest createBasic(Context context, String accessToken, String phoneNo)
    {
        return create(context, accessToken, phoneNo, null, null);
    }

    public static PhoneVerifyRequest createSecured(Context context, String accessToken, String phoneNo, String securityCode)
    {
        return create(context, accessToken, phoneNo, "1", securityCode);
    }

    public static PhoneVerifyRequest createSecuredAlt(Context context, String accessToken, String phoneNo, String securityCode)
    {
        return create(context, accessToken, phoneNo, "2", securityCode);
    }

    /**
     * Shared by all three public factories, so the action type and encrypt type are set in one
     * place.
     */
    private static PhoneVerifyRequest create(Context context, String accessToken, String phoneNo, String securityType, String securityCode)
    {
        PhoneVerifyRequest request = new PhoneVerifyRequest(context, ApiConfig.accountUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.actionType = 10;
        request.accessToken = accessToken;
        request.phoneNo = phoneNo;
        request.securityType = securityType;
        request.securityCode = securityCode;
        return request;
    }
    
    
    @Override
    public final String getUrl()
    {
        
        // The account URL is used when non-empty; otherwise the base class URL is used.
        return (!TextUtils.isEmpty(ApiConfig.accountUrl)) ? ApiConfig.accountUrl : super.getUrl();
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext builder) throws JSONException
    {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("PhoneNo", phoneNo);
        // The null check on securityType alone picks the variant. With a non-null type but a null
        // code, JSONObject.put removes the key, so SecurityCode is omitted.
        if (securityType == null) {
            body.put("SecurityType", "0");
        } else {
            body.put("SecurityType", securityType);
            body.put("SecurityCode", securityCode);
        }
        return body;
    }

    @Override
    public final boolean handleResult(ProtocolContext builder, int rc, Pair2<String, Void> result,
            JSONObject response)
    {
        // Only code 0 replaces the message set by the base class with an empty string; the method
        // always returns true.
        super.handleResult(builder, rc, result, response);
        if (rc == 0) {
            result.first = "";
        }
        return true;
    }

}
