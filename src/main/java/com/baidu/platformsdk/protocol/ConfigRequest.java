/*
 * Requests the basic config. create points the request at ApiConfig.baseUrl with encryption type 4
 * and action 3, the body sent is empty, and handleResult wraps the whole response JSON in a
 * ConfigResult.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the basic config (the values ConfigManager hands out by key, e.g.
 * "AnnounceTimeInterval"); the answer object itself is the config.
 */
public final class ConfigRequest extends BaseRequest<ConfigResult> {

    private ConfigRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static ConfigRequest create(Context context) {
        ConfigRequest request = new ConfigRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.actionType = 3;
        return request;
    }

    @Override
    protected final JSONObject buildRequestBody(ProtocolContext protocolContext) {
        return new JSONObject();
    }

    @Override
    protected final boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, ConfigResult> pair2, JSONObject json) {
        // Only result code 0 fills the pair; any other code leaves it untouched here.
        if (resultCode == 0) {
            pair2.first = "ok";
            pair2.second = new ConfigResult(json);
        }
        // Returns true for every code, unlike NetworkResult, which returns false when a required
        // field is missing.
        return true;
    }
}
