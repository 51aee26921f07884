/*
 * Wraps org.json so that server fields come back as null or a fallback instead of throwing:
 * parseObject builds the object, and the other methods read single keys from it.
 */
package com.baidu.platformsdk.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.Charset;

/**
 * Reads server JSON. The get methods give null for an absent or JSON-null key; optString gives "".
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static JSONObject parseObject(String json) {
        // Null or empty text gives null; so does malformed JSON, or text whose top level is not an
        // object.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null; otherwise optString turns
        // numbers and booleans into their text, e.g. 5 becomes "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    public static String optString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    /** A number, or a string holding one; null otherwise. */
    public static Number getNumber(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are trimmed, so " 12.50 " gives the BigDecimal 12.50, while
                // "abc" gives null.
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** A boolean, or the string "true"/"false"; null otherwise. */
    public static Boolean getBoolean(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            // Boolean.valueOf ignores case, so "TRUE" gives true; other strings, and numbers such
            // as 1, give null.
            return Boolean.valueOf((String) value);
        }
        return null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public static String bytesToString(byte[] bytes, String charsetName) {
        return new String(bytes, Charset.forName(charsetName));
    }
}
