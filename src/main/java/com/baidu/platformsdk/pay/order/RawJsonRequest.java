/*
 * Sends action 371 with encryption type 0, unlike the type-4 requests beside it, using only the
 * body BaseRequest builds, and hands the server's data object back unchanged. No field is checked,
 * so a success reply of any shape is accepted.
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

public final class RawJsonRequest extends BaseRequest<JSONObject> {

    private RawJsonRequest(Context context, String url, ProtocolContext ipc) {
        super(context, url, ipc);
    }

    public static RawJsonRequest createRawJson(Context ctx) {
        RawJsonRequest req = new RawJsonRequest(ctx, ApiConfig.URL, ProtocolContext.getInstance());
        req.setEncryptType(0);
        req.actionType = 371;
        return req;
    }

    @Override
    public final String getUrl() {
        if (!TextUtils.isEmpty(ApiConfig.URL)) {
            return ApiConfig.URL;
        }
        return super.getUrl();
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext ipc) throws JSONException {
        // This override adds nothing to BaseRequest's body.
        return super.buildRequestBody(ipc);
    }

    @Override
    public final boolean handleResult(ProtocolContext ipc, int resultCode, Pair2<String, JSONObject> result, JSONObject data) {
        // A non-zero code returns true with no result set, while a success returns the data object
        // itself as the result.
        if (resultCode != 0) {
            return true;
        }

        result.second = data;
        return true;
    }
}
