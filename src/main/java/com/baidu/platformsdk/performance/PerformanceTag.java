/*
 * Records one performance event for upload. At construction it captures the elapsed-realtime
 * start, the wall-clock time, and the account name and session token current at that moment.
 * Callers may attach extension JSON, either directly or through withStatus. toJson produces the
 * per-tag entry of an upload request, and compareTo orders tags by start time.
 */
package com.baidu.platformsdk.performance;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.protocol.ServerTime;
import com.baidu.platformsdk.protocol.crypto.Base64Codec;
import com.baidu.platformsdk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceTag implements Comparable {
    /**
     * Identifier sent as "ID"; it is the constructor argument.
     */
    int id;
    long wallTime;
    public JSONObject extendJson;
    /**
     * Elapsed realtime at creation. It is used for ordering and, after conversion to server time,
     * for the TIME field.
     */
    private long startTime;
    private String accessToken;
    private String session;

    protected PerformanceTag(int size) {
        id = size;
        startTime = SystemClock.elapsedRealtime();
        wallTime = System.currentTimeMillis();
        // Read once at creation, so a tag keeps the account that was active when the event
        // happened even if the session changes before upload.
        accessToken = SessionManager.InstanceHolder.instance.getAccountName();
        session = SessionManager.InstanceHolder.instance.getSessionToken();
    }

    public static PerformanceTag create(int size) {
        return new PerformanceTag(size);
    }

    /**
     * Adds to any existing extendJson, with null result or orderId stored as empty strings.
     * success and submit both map to StatusCode 0, fail to 1, cancel to 2 and notSupport to 3. Any
     * other status leaves StatusCode unset, and JSON errors are ignored.
     */
    public final PerformanceTag withStatus(PayResultStatus code, String result, String orderId) {
        try {
            if (extendJson == null) {
                extendJson = new JSONObject();
            }
            if (result == null) {
                result = "";
            }
            extendJson.put("StatusDesc", result);
            if (orderId == null) {
                orderId = "";
            }
            extendJson.put("PayID", orderId);
            // code must be non-null, because a switch on a null enum throws NullPointerException,
            // which the JSONException catch does not handle.
            switch (code) {
                case success:
                    extendJson.put("StatusCode", 0);
                    break;
                case fail:
                    extendJson.put("StatusCode", 1);
                    break;
                case cancel:
                    extendJson.put("StatusCode", 2);
                    break;
                case notSupport:
                    extendJson.put("StatusCode", 3);
                    break;
                case submit:
                    extendJson.put("StatusCode", 0);
                    break;
                default:
                    break;
            }
        } catch (JSONException ex) {

        }
        return this;
    }

    /**
     * The caller passes the date format so one formatter is shared across a whole request. Any
     * exception is swallowed and the partly filled object is returned.
     */
    public final JSONObject toJson(SimpleDateFormat dateFormat) {
        final JSONObject ret = new JSONObject();

        try {
            ret.put("ID", String.valueOf(id));
            // TIME comes from startTime mapped to server time, not from wallTime.
            ret.put("TIME", dateFormat.format(new Date(ServerTime.convertToServerTime(startTime))));
            if (!TextUtils.isEmpty(accessToken)) {
                ret.put("AccessToken", accessToken);
            }

            if (extendJson != null) {
                String jsonStr = extendJson.toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    // ExtendJson is sent as UTF-8 bytes passed through Base64Codec.encode, not as
                    // raw JSON.
                    ret.put("ExtendJson", Base64Codec.encode(jsonStr.getBytes("utf-8")));
                    LogUtils.debug();
                }
            }
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Tags with equal start times compare as 0. A non-PerformanceTag argument throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        PerformanceTag rhs = (PerformanceTag) o;
        if (startTime < rhs.startTime) {
            return -1;
        } else if (startTime == rhs.startTime) {
            return 0;
        } else {
            return 1;
        }
    }
}
