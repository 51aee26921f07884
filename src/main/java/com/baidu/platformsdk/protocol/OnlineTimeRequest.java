/*
 * Reports online time for an access token. create configures action 15 with AES encoding and the
 * online-time URL, and buildRequestBody sends the token and a foreground flag. handleResult reads
 * the reply, and when it carries an OnlineTime and quitDialog is true, that value is passed to the
 * SessionManager as an expiry.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.utils.AppStateUtils;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnlineTimeRequest extends BaseRequest<Void> {

    private String accessToken;


    private OnlineTimeRequest(Context context, String str, ProtocolContext protocolContext) {
        super(context, str, protocolContext);
    }

    /**
     * str is the access token; the encrypt type goes through setEncryptType, which throws for any
     * type other than 0, 1 or 4.
     */
    public static OnlineTimeRequest create(Context context, String str) {
        ProtocolContext protocolContext = ProtocolContext.getInstance();
        OnlineTimeRequest request = new OnlineTimeRequest(context, ApiConfig.onlineTimeUrl, protocolContext);
        request.setEncryptType(4);
        request.actionType = 15;
        request.accessToken = str;
        return request;
    }

    @Override
    protected final String getUrl() {
        if (!TextUtils.isEmpty(ApiConfig.onlineTimeUrl)) {
            return ApiConfig.onlineTimeUrl;
        }
        return super.getUrl();
    }

    @Override
    protected final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("AccessToken", this.accessToken);
        // 1 only when the app is both in the foreground and active, otherwise 0.
        jSONObject.put("Foreground", AppStateUtils.isAppForeground(this.context) && AppStateUtils.isAppActive(this.context) ? 1 : 0);
        return jSONObject;
    }

    @Override
    protected final boolean handleResult(ProtocolContext protocolContext, int i, Pair2<String, Void> pair2, JSONObject jSONObject) {
        super.handleResult(protocolContext, i, pair2, jSONObject);
        if (i == 0) {
            Number number = JsonUtils.getNumber(jSONObject, "OnlineTime");
            Boolean bool = JsonUtils.getBoolean(jSONObject, "quitDialog");
            if (!(number == null || bool == null || !bool.booleanValue())) {
                SessionManager.InstanceHolder.instance.notifyExpiry(number.longValue());
            }
            pair2.first = "ok";
        }
        return true;
    }
}
