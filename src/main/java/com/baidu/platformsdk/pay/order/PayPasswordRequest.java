/*
 * Sends a pay password with the access token to the pay server, either to check it (action 306) or
 * to set it (action 368). Both factories use encryption type 4 and differ only in action type. The
 * body is the same for both, and the reply carries no data to parse.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：支付密码请求
 */
public final class PayPasswordRequest extends BaseRequest<Void> {

	/**
	 * Filled only by the factories; both fields go into the body unchanged, including null.
	 */
	private String payPassword;
	private String accessToken;
	
    private PayPasswordRequest(Context context, String url, ProtocolContext parameter) {
        super(context, url, parameter);
    }

    public static PayPasswordRequest newVerifyPasswordRequest(Context context, String accessToken, String payPassword) {
    	PayPasswordRequest request = new PayPasswordRequest(context, ApiConfig.payUrl, ProtocolContext.getInstance());
    	request.setEncryptType(4);
    	request.actionType = 306;
    	request.payPassword = payPassword;
    	request.accessToken = accessToken;
        return request;
    }

    public static PayPasswordRequest newSetPasswordRequest(Context context, String accessToken, String payPassword) {
    	PayPasswordRequest request = new PayPasswordRequest(context, ApiConfig.payUrl, ProtocolContext.getInstance());
    	request.setEncryptType(4);
    	request.actionType = 368;
    	request.payPassword = payPassword;
    	request.accessToken = accessToken;
        return request;
    }
    
    @Override
    public String getUrl() {
        // A non-empty ApiConfig.payUrl is used; otherwise the base URL.
        if (!TextUtils.isEmpty(ApiConfig.payUrl)) {
            return ApiConfig.payUrl;
        }

        return super.getUrl();
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext parameter) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("PayPassword", payPassword);
        object.put("AccessToken", accessToken);
        return object;
    }

    @Override
    public boolean handleResult(ProtocolContext parameter, int errCode, Pair2<String, Void> result, JSONObject object) {
        // Returns true for any errCode and ignores the body, so this method never fills result.
        return true;
    }

}
