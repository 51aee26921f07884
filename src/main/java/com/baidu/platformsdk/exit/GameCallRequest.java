/*
 * Builds the request sent to the operation server when a game exits. The body carries the access
 * token, the comma-separated list of installed packages from InstalledPackages and the PreviousTag
 * saved by ExitAdsDialog. On success the whole response JSON is stored as text in the result
 * status, so the reply travels on as a string.
 */
package com.baidu.platformsdk.exit;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏对接接口
 */
public final class GameCallRequest extends BaseRequest<String> {
    private String accessToken;

    private GameCallRequest(Context context) {

        super(context, "https://mg.baidu.com/operation/game/call",
                ProtocolContext.getInstance());
    }

    public static GameCallRequest create(Context context, String accessToken) {

        GameCallRequest request = new GameCallRequest(context);
        // create is the only way to get an instance, since the constructor is private; it fixes
        // the action and encryption types and stores the token for the body.
        request.actionType = 202;
        request.setEncryptType(4);
        request.accessToken = accessToken;

        return request;
    }

    /** The platform server when ApiConfig has one set, else the operation server above. */
    @Override
    protected String getUrl() {
        return !TextUtils.isEmpty(ApiConfig.baseUrl) ? ApiConfig.baseUrl : super.getUrl();
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext)
            throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", accessToken);
        jsonObject.put("InstalledGame", InstalledPackages.getInstalledGamePackages(context));
        // Read from preferences, so this is whatever NextTag the last inflated exit dialog stored.
        jsonObject.put("PreviousTag", PreferenceStore.getInstance(context).getString("PreviousTag"));
        return jsonObject;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext,
                                int resultCode, Pair2<String, String> resultStatus, JSONObject jsonObject) {

        super.handleResult(protocolContext, resultCode, resultStatus, jsonObject);
        // Only a zero result code replaces the status with ok and the serialized JSON; the method
        // returns true for every code.
        if (resultCode == 0) {
            resultStatus.first = "ok";
            resultStatus.second = jsonObject.toString();
        }
        return true;

    }
}
