// Stand-in for the game platform's server: the game's own services, exit ads (202), the update check (70) and
// the online-time report behind anti-addiction (15). What they offer is set by a test in the fields below.
package com.baidu.platformsdk.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GameHandlers {
    /** Exit ads: 0 none, 1 one game, 2 up to three games, 3 the web page exitPage. */
    public static int exitAdType;
    public static String exitPage;
    /** The games advertised, each {packageName, appName, gameDesc, icon, videoPoster, downloadUrl}. */
    public static final List<JSONObject> exitGames = new ArrayList<JSONObject>();
    /** The game's newest package; a player below minVersion must update. newestVersion 0: none. */
    public static int newestVersion;
    public static int minVersion;
    public static String apkUrl;
    public static long apkSize;
    /** Anti-addiction: the seconds an account may play (0: no limit) and each account's online seconds. */
    public static long playLimit;
    public static final Map<String, Long> onlineSeconds = new HashMap<String, Long>();
    private static final Map<String, Long> lastForeground = new HashMap<String, Long>();

    private GameHandlers() {
    }

    static void register(final PlatformServer server) {
        final PlatformState state = server.state;
        // {AccessToken (may be empty), InstalledGame (package names, comma-separated), PreviousTag}
        server.register(202, request -> {
            String token = request.body.optString("AccessToken");
            if (!token.isEmpty() && state.byToken(token) == null) {
                return PlatformServer.tokenInvalid();
            }
            JSONObject reply = PlatformServer.result(0, "ok");
            if (exitAdType == 3) {
                return reply.put("type", 3).put("url", exitPage);
            } else if (exitAdType != 1 && exitAdType != 2) {
                return reply;
            }
            // games the player has not installed, from the one after those shown last time
            List<String> installed = Arrays.asList(request.body.optString("InstalledGame").split(","));
            List<JSONObject> offered = new ArrayList<JSONObject>();
            for (JSONObject game : exitGames) {
                if (!installed.contains(game.optString("packageName"))) {
                    offered.add(game);
                }
            }
            String previous = request.body.optString("PreviousTag");
            int first = previous.matches("\\d+") ? Integer.parseInt(previous) : 0;
            int count = Math.min(exitAdType == 1 ? 1 : 3, offered.size());
            JSONArray data = new JSONArray();
            for (int i = 0; i < count; i++) {
                data.put(offered.get((first + i) % offered.size()));
            }
            reply.put("type", exitAdType).put("data", data);
            return count == 0 ? reply : reply.put("NextTag", String.valueOf((first + count) % offered.size()));
        });
        // {VersionCode}
        server.register(70, request -> {
            int version = request.body.optInt("VersionCode");
            JSONObject reply = PlatformServer.result(0, "ok");
            if (version >= newestVersion) {
                return reply;
            }
            return reply.put("DownloadUrl", apkUrl).put("ApkSize", apkSize)
                    .put("ForceUpdate", version < minVersion ? "1" : "0");
        });
        // {AccessToken, Foreground 1 | 0}: the time since a report in the foreground counts as played
        server.register(15, server.signedIn((request, account) -> {
            long now = System.currentTimeMillis();
            Long since = lastForeground.remove(account.accountId);
            Long before = onlineSeconds.get(account.accountId);
            long played = (before == null ? 0 : before) + (since == null ? 0 : (now - since) / 1000);
            onlineSeconds.put(account.accountId, played);
            if (request.body.optInt("Foreground") == 1) {
                lastForeground.put(account.accountId, now);
            }
            return PlatformServer.result(0, "ok").put("OnlineTime", played)
                    .put("quitDialog", playLimit > 0 && played >= playLimit);
        }));
    }
}
