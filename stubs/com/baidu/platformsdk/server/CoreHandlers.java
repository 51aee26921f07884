// Stand-in for the game platform's server: the session step (1), basic config (3), error table (4) and
// performance tag upload (40).
package com.baidu.platformsdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class CoreHandlers {

    static void register(final PlatformServer server) {
        final PlatformState state = server.state;
        // {AppKey, SessionKey (hex AES key)} -> a new session
        server.register(1, request -> {
            String appKey = state.games.get(request.appId);
            if (appKey == null || !appKey.equals(request.body.optString("AppKey"))) {
                return PlatformServer.result(PlatformState.FAILED, "AppKey错误");
            }
            String hex = request.body.optString("SessionKey");
            byte[] key = new byte[hex.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            if (key.length != 16 && key.length != 24 && key.length != 32) {
                return PlatformServer.result(PlatformState.FAILED, "SessionKey错误");
            }
            PlatformState.Session session = new PlatformState.Session(PlatformState.randomHex(32), key);
            state.sessions.put(session.id, session);
            return PlatformServer.result(0, "ok").put("SessionID", session.id)
                    .put("ServerTime", System.currentTimeMillis()).put("BasicConfigVer", state.basicConfigVersion)
                    .put("CodeErrorVer", state.errorTableVersion);
        });
        server.register(3, request -> copy(state.basicConfig));
        server.register(4, request -> copy(state.errorTable));
        // {VER, TAGLIST: [{ID, TIME, AccessToken?, ExtendJson}]}
        server.register(40, request -> {
            JSONArray list = request.body.optJSONArray("TAGLIST");
            for (int i = 0; list != null && i < list.length(); i++) {
                state.tags.add(Integer.valueOf(list.getJSONObject(i).getString("ID")));
            }
            return PlatformServer.result(0, "ok");
        });
    }

    /** The object's keys with ResultCode 0. */
    private static JSONObject copy(JSONObject values) throws Exception {
        JSONObject reply = new JSONObject(values.toString());
        return reply.put("ResultCode", "0");
    }
}
