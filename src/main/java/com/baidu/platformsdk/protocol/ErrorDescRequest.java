/*
 * Requests the error-text table. It is built like ConfigRequest but with action 4, sends an empty
 * body, and on result code 0 passes the response JSON itself on as the result.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the server's table of error texts (result codes as keys, plus "Default"); the answer
 * object itself is the table ErrorDescProvider stores.
 */
final class ErrorDescRequest extends BaseRequest<JSONObject> {

    private ErrorDescRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    static ErrorDescRequest create(Context context) {
        ErrorDescRequest request = new ErrorDescRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        // Action 4 differs from ConfigRequest's 3 and NetworkResult's 1, while the URL and
        // encryption type match ConfigRequest.
        request.actionType = 4;
        return request;
    }

    @Override
    protected final JSONObject buildRequestBody(ProtocolContext protocolContext) {
        return new JSONObject();
    }

    @Override
    protected final boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, JSONObject> pair2, JSONObject json) {
        // A non-zero code leaves the pair untouched and still returns true.
        if (resultCode == 0) {
            pair2.first = "ok";
            pair2.second = json;
        }
        return true;
    }
}
