/*
 * Maps numeric error codes to readable text and keeps a cached code-to-text JSON in step with a
 * server-given version. getErrorDesc looks a code up in the cached JSON, then in a bundled raw
 * resource, and then falls back to a generic network-error string. VersionCheckTask compares a
 * version with the one stored under "cev" in "bdp_pref". When they differ, it sends a blocking
 * request and records the new version only after the response is handed to saveJson and that call
 * returns true.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.JsonFileHelper;
import com.baidu.platformsdk.res.ResIdUtils;

import org.json.JSONObject;

final class ErrorDescProvider extends JsonFileHelper {
    final class VersionCheckTask implements Runnable {
        Context context;
        String version;

        VersionCheckTask(Context context, String str) {
            this.version = str;
            this.context = context;
        }

        // Fetches the error descriptions again when the server version differs from the cached one.
        @Override
        public final void run() {
            // The cached value is an int turned back into text, so a missing or unparsable entry
            // compares as "0".
            if (!this.version.equals(String.valueOf(getCachedVersion(this.context)))) {
                ErrorDescRequest create = ErrorDescRequest.create(this.context);
                ExecutorPool.createInstance().sendBlocking(create, new ICallback() {
                    @Override
                    public final void onCallback(int i, String str, Object obj) {
                        JSONObject jSONObject = (JSONObject) obj;
                        // Only a zero status with a JSON body counts as success, so a failed fetch
                        // leaves the old version and the next check retries.
                        if (i == 0 && jSONObject != null && isValidErrorJson(context, jSONObject)) {
                            saveVersion(context, version);
                        }
                    }
                });
            }
        }
    }

    /**
     * Yields 0 when nothing is stored or the text is not an integer, for example "abc" becomes 0.
     */
    protected static int getCachedVersion(Context context) {
        String string = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).getString("cev", "0");
        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The result is never null, because the final tier always builds a pair; the pair carries the
     * requested code alongside the text.
     */
    public static Pair2<Integer, String> getErrorDesc(Context context, int i) {
        JSONObject loadErrorJson = loadErrorJson(context);
        Pair2<Integer, String> pair2;
        String findErrorDesc;
        if (loadErrorJson == null || TextUtils.isEmpty(findErrorDesc(loadErrorJson, i))) {
            pair2 = null;
        } else {
            findErrorDesc = findErrorDesc(loadErrorJson, i);
            pair2 = new Pair2(Integer.valueOf(i), findErrorDesc);
        }
        if (pair2 == null) {
            // The bundled raw "bdp_error" resource is consulted only when the cached copy gives no
            // text for this code.
            JSONObject jSONObject = readJson(context.getResources().openRawResource(ResIdUtils.getResId(context, "bdp_error", "raw")));
            if (jSONObject == null || TextUtils.isEmpty(findErrorDesc(jSONObject, i))) {
                pair2 = null;
            } else {
                findErrorDesc = findErrorDesc(jSONObject, i);
                pair2 = new Pair2(Integer.valueOf(i), findErrorDesc);
            }
            if (pair2 == null) {
                findErrorDesc = context.getString(ResIdUtils.getResId(context, "bdp_request_net_error", "string"));
                pair2 = new Pair2(Integer.valueOf(i), findErrorDesc);
            }
        }
        return pair2;
    }

    private static String findErrorDesc(JSONObject jSONObject, int i) {
        String optString = jSONObject.optString(String.valueOf(i));
        // An unknown code takes the "Default" entry; if that is also absent, the result is null,
        // which callers treat as missing.
        return TextUtils.isEmpty(optString) ? jSONObject.optString("Default", null) : optString;
    }

    protected static void saveVersion(Context context, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        edit.putString("cev", str);
        edit.commit();
    }

    /**
     * Both this method and isValidErrorJson lock the class, so a read never overlaps a save of the
     * same cache.
     */
    private static synchronized JSONObject loadErrorJson(Context context) {
        return loadJson(context, "bdp_error");
    }

    private static synchronized boolean isValidErrorJson(Context context, JSONObject jSONObject) {
        return saveJson(context, jSONObject, "bdp_error");
    }

    final void checkErrorDescVersion(Context context, String str) {
        // The task runs through the inherited execute rather than on the caller's thread.
        execute(new VersionCheckTask(context, str));
    }
}
