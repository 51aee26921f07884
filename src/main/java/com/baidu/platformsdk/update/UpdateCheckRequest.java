/*
 * Sends the update check. create points the request at ApiConfig.baseUrl with encryption type 4
 * and action 70, buildRequestBody adds the installed version code, and handleResult turns a
 * zero-code answer into a GameUpdateModel placed in the pair.
 */
package com.baidu.platformsdk.update;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update check: sends the game's version code; the answer names the new package, if any.
 */
public final class UpdateCheckRequest extends BaseRequest<GameUpdateModel> {

    private UpdateCheckRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static UpdateCheckRequest create(Context context) {
        UpdateCheckRequest request = new UpdateCheckRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.actionType = 70;
        return request;
    }

    @Override
    protected String getUrl() {
        // Reads baseUrl again at send time, so a setBaseUrl call made after create still takes
        // effect; an empty or null value falls back to the URL given at construction.
        return !TextUtils.isEmpty(ApiConfig.baseUrl) ? ApiConfig.baseUrl : super.getUrl();
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("VersionCode", DeviceUtils.getAppVersion(context));
        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int resultCode,
            Pair2<String, GameUpdateModel> result, JSONObject response) {
        // The base class handling runs first, and the pair fields set below replace whatever it
        // stored.
        super.handleResult(protocolContext, resultCode, result, response);
        if (resultCode == 0) {
            GameUpdateModel model = new GameUpdateModel();
            model.downloadUrl = JsonUtils.getString(response, "DownloadUrl");
            Number size = JsonUtils.getNumber(response, "ApkSize");
            // A missing size, which arrives as null, becomes 0; longValue truncates any fractional
            // part.
            model.apkSize = size == null ? 0 : size.longValue();
            // Only the exact string "1" forces the update; any other value or a missing field
            // gives false.
            model.forceUpdate = "1".equals(JsonUtils.getString(response, "ForceUpdate"));
            result.first = "ok";
            result.second = model;
        }
        // Returns true for every code, as the other requests here do.
        return true;
    }
}
