/*
 * Runs the session handshake: create sets encryption type 0 and action 1, buildRequestBody sends
 * the app key, the hex-encoded new key and the redirect flag, and handleResult reads both flags
 * back before checking the code. Keep the instance after it runs, because callers read
 * sysUrlRedirected and needRestart from its fields. The key made at construction is the one stored
 * in the SessionToken on success.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.crypto.AesCipher;
import com.baidu.platformsdk.protocol.crypto.Base64Codec;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session step, run by ExecutorPool and LoginTask before encrypted requests while no session
 * exists. The exchange is plain: the client makes a fresh AES key and sends it with the game's
 * app key; the server answers the 32-byte session id that heads every later packet, whether to
 * try again (NeedRestart) and whether the system URL was redirected (carried into the next try).
 * On success the session, the server clock and the cache versions are handed to ProtocolContext.
 */
public final class NetworkResult extends BaseRequest<Void> {
    public boolean sysUrlRedirected;
    public boolean needRestart;
    /**
     * Each instance makes a new key, so every handshake attempt pairs its own key with the id the
     * server returns for it.
     */
    private final byte[] sessionKey = AesCipher.generateKey();

    private NetworkResult(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static NetworkResult create(Context context, boolean sysUrlRedirected) {
        NetworkResult request = new NetworkResult(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(0);
        request.actionType = 1;
        request.sysUrlRedirected = sysUrlRedirected;
        return request;
    }

    @Override
    protected final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AppKey", protocolContext.appKey);
        body.put("SessionKey", Base64Codec.encode(sessionKey));
        body.put("SysUrlRedirected", sysUrlRedirected);
        return body;
    }

    @Override
    protected final boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, Void> pair2, JSONObject json) {
        // These are read before the code check, so a failed attempt still tells the caller whether
        // to restart and supplies the redirect flag for the next create.
        sysUrlRedirected = json.optBoolean("SysUrlRedirected");
        needRestart = json.optBoolean("NeedRestart");
        if (resultCode != 0) {
            return true;
        }
        byte[] sessionId = json.optString("SessionID").getBytes(Charset.forName("utf-8"));
        // The id is measured in UTF-8 bytes; fewer than 32, including a missing field that
        // optString reads as empty, fails with the absent-field message and returns false.
        if (sessionId.length < 32) {
            pair2.first = getAbsentMessage("SessionID");
            return false;
        }
        protocolContext.setSession(new SessionToken(sessionId, sessionKey));
        if (json.has("ServerTime")) {
            ServerTime.syncServerTime(json.optLong("ServerTime"));
        }
        // The basic config version is passed to setAccessToken without an emptiness check, unlike
        // the two versions below.
        protocolContext.setAccessToken(json.optString("BasicConfigVer"));
        String errorVersion = json.optString("CodeErrorVer");
        if (!TextUtils.isEmpty(errorVersion)) {
            ProtocolContext.showMessage(context, errorVersion);
        }
        String channelVersion = json.optString("PayChannelVer");
        if (!TextUtils.isEmpty(channelVersion)) {
            ProtocolContext.showChannelMessage(context, channelVersion);
        }
        // Reached only on success, after the session and the version values have been handed on.
        ProtocolContext.scheduleSync(context);
        pair2.first = "ok";
        return true;
    }
}
