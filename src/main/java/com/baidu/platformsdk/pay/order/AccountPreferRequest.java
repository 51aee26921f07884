/*
 * Asks the server, under action 300 with encryption type 4, which payment channel the account
 * prefers, and passes the whole response object back once it carries a PaymentChannel. Instances
 * come only from createAccountPrefer, because the constructor is private.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountPreferRequest extends BaseRequest<JSONObject> {

    private AccountPreferRequest(Context context, String url, ProtocolContext ipc) {
        super(context, url, ipc);
    }

    public static AccountPreferRequest createAccountPrefer(Context ctx) {
        AccountPreferRequest req = new AccountPreferRequest(ctx, ApiConfig.URL, ProtocolContext.getInstance());

        req.actionType = 300;
        req.setEncryptType(4);

        return req;
    }

    @Override
    public final String getUrl() {
        // The static URL wins whenever it is non-empty, and only an empty or null value falls back
        // to the base implementation.
        if (!TextUtils.isEmpty(ApiConfig.URL)) {
            return ApiConfig.URL;
        }
        return super.getUrl();
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext ipc) throws JSONException {
        JSONObject body = new JSONObject();

        // The platform type is sent as a string, so a platform type of 3 becomes "3".
        body.put("AccountPreferType", String.valueOf(ipc.getPlatformType()));

        return body;
    }

    @Override
    public final boolean handleResult(ProtocolContext ipc, int resultCode, Pair2<String, JSONObject> result, JSONObject data) {
        // A non-zero code returns true and leaves result unchanged, so the PaymentChannel check
        // runs only on success.
        if (resultCode != 0) {
            return true;
        }

        String paymentChannel = JsonUtils.getString(data, "PaymentChannel");
        // A missing or empty PaymentChannel fails the parse, and result.first names that field.
        if (TextUtils.isEmpty(paymentChannel)) {
            result.first = getAbsentMessage("PaymentChannel");
            return false;
        }

        result.second = data;
        return true;
    }
}
