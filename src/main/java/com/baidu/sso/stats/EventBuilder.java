/*
 * Builds stored statistic events: buildCommonParams assembles device, app and session fields under
 * numeric keys, and buildEvent adds the caller's event array under module_section and wraps the
 * text in a StatEvent. Device id, channel, package name, signature and session id are looked up
 * once and kept in static fields, and are looked up again only while they are empty. Each lookup
 * catches its own errors and falls back to an empty string, so a failed field does not throw out
 * of the builder.
 */
package com.baidu.sso.stats;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.sso.SSOManager;
import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.device.DeviceUtils;
import com.baidu.sso.model.StatEvent;
import com.baidu.sso.sort.ClientInfo;
import com.baidu.sso.util.AppUtil;
import com.baidu.sso.util.CommonUtil;
import com.baidu.sso.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class EventBuilder {
    /**
     * Static caches shared by every instance; each one is filled by the first non-empty lookup and
     * never cleared.
     */
    private static String cachedChannel = null;
    private static String cachedDeviceId = null;
    private static String cachedPackageName = null;
    private static String cachedSdkSign = null;
    private static String cachedSessionId = null;

    /**
     * Returns null if any lookup or put throws, so callers must handle a missing object; str is
     * written as key 5, and StatsManager supplies its module id there.
     */
    public static JSONObject buildCommonParams(Context context, String str) {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject();
            jSONObject.put("1", getDeviceId(context));
            jSONObject.put("3", getChannel(context));
            jSONObject.put("2", getPackageName(context));
            jSONObject.put("4", getSdkSign(context));
            jSONObject.put("5", str);
            jSONObject.put("6", System.currentTimeMillis());
            jSONObject.put("7", "0");
            jSONObject.put("8", SSOManager.sAppkey);
            jSONObject.put("9", "sso");
            jSONObject.put("10", "1.0.2");
            jSONObject.put("14", AppUtil.getAppVersion(context));
            jSONObject.put("23", getSessionId(context));
            jSONObject.put("26", DeviceUtils.getDeviceInfo(context));
            jSONObject.put("31", TokenPrefs.getInstance(context).getExtraInfo());
        } catch (Throwable th) {
            CommonUtil.logError(th);
            jSONObject = null;
        }
        return jSONObject;
    }

    private static String getChannel(Context context) {
        try {
            if (TextUtils.isEmpty(cachedChannel)) {
                cachedChannel = CommonUtil.getChannel(context);
            }
            // A null or empty channel comes back as an empty string and is not kept, so the next
            // call asks CommonUtil again.
            return TextUtils.isEmpty(cachedChannel) ? "" : cachedChannel;
        } catch (Throwable th) {
            CommonUtil.logError(th);
            return "";
        }
    }

    private static String getSessionId(Context context) {
        String str = "";
        try {
            if (!TextUtils.isEmpty(cachedSessionId)) {
                return cachedSessionId;
            }
            // A null session id is stored and returned as is; the empty check above then makes the
            // next call fetch again.
            cachedSessionId = ClientInfo.getSessionId(context);
            return cachedSessionId;
        } catch (Throwable th) {
            // failures are ignored and yield an empty value
            return str;
        }
    }

    private static String getPackageName(Context context) {
        try {
            if (TextUtils.isEmpty(cachedPackageName)) {
                cachedPackageName = context.getPackageName();
            }
            return TextUtils.isEmpty(cachedPackageName) ? "" : cachedPackageName;
        } catch (Throwable th) {
            CommonUtil.logError(th);
            return "";
        }
    }

    private static String getSdkSign(Context context) {
        String str = "";
        try {
            if (!TextUtils.isEmpty(cachedSdkSign)) {
                return cachedSdkSign;
            }
            cachedSdkSign = DeviceUtil.getSignature(context);
            return cachedSdkSign;
        } catch (Throwable th) {
            // failures are ignored and yield an empty value
            return str;
        }
    }

    /**
     * Returns null when str is empty or not a JSON array, or when the common params could not be
     * built, since the put on a null object throws and is caught. Example: StatsManager passes
     * flag 2 and status 1, which gives a StatEvent of type 2 and status 1 whose content is the
     * common params with the array added.
     */
    public StatEvent buildEvent(Context context, String str, String str2, int i, int i2) {
        StatEvent event = null;
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONArray jSONArray = new JSONArray(str);
                JSONObject jSONObject = buildCommonParams(context, str2);
                jSONObject.put("module_section", jSONArray);
                StatEvent newEvent = new StatEvent();
                newEvent.setEventType(i);
                newEvent.setContent(jSONObject.toString());
                newEvent.setStatus(i2);
                event = newEvent;
            }
        } catch (Throwable th) {
            CommonUtil.logError(th);
        }
        return event;
    }

    private static String getDeviceId(Context context) {
        try {
            // Goes through DeviceUtils.getDeviceId, which delegates to AppUtil without the access
            // or collection checks.
            if (TextUtils.isEmpty(cachedDeviceId)) {
                cachedDeviceId = DeviceUtils.getDeviceId(context);
            }
            return TextUtils.isEmpty(cachedDeviceId) ? "" : cachedDeviceId;
        } catch (Throwable th) {
            CommonUtil.logError(th);
            return "";
        }
    }
}
