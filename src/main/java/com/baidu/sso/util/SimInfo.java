/*
 * Reads SIM-related values: the subscriber ID and SIM serial number through TelephonyManager, and
 * the network and operator type through AuthnHelper. The two identifier getters share one gate
 * chain: TokenPrefs must allow access, then a non-empty cached value is returned, then
 * READ_PHONE_STATE must be granted and CommonUtil must report the SIM ready. Only after all of
 * these is the system queried and the result cached. Failure paths return an empty string, or (-1,
 * -1) for the network pair, instead of throwing.
 */
package com.baidu.sso.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.sso.config.TokenPrefs;
import com.cmic.sso.sdk.auth.AuthnHelper;

import org.json.JSONObject;

public class SimInfo {

    /**
     * These caches last for the life of the process; an empty or null value is never served from
     * them, so each call retries until a non-empty value is read.
     */
    private static String cachedSubscriberId = "";
    private static String cachedSimSerialNumber = "";

    public static String getSubscriberId(Context context) {
        String subscriberId = "";
        try {
            // The access check comes before the cache, so revoking access also hides a value that
            // is already cached.
            if (!TokenPrefs.getInstance(context).isAccessAllowed()) {
                return subscriberId;
            }
            if (!TextUtils.isEmpty(cachedSubscriberId)) {
                subscriberId = cachedSubscriberId;
                return subscriberId;
            }
            int selfPermissionCode;
            // checkSelfPermission exists only from API 23; on older releases the permission is
            // checked against this process's pid and uid.
            if (Build.VERSION.SDK_INT >= 23) {
                selfPermissionCode = context
                        .checkSelfPermission("android.permission.READ_PHONE_STATE");
            } else {
                selfPermissionCode = context.checkPermission(
                        "android.permission.READ_PHONE_STATE",
                        Process.myPid(), Process.myUid());
            }
            if (selfPermissionCode == PackageManager.PERMISSION_DENIED) {
                return subscriberId;
            }
            if (!CommonUtil.isSimReady(context)) {
                return subscriberId;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // getSubscriberId may return null; the cache keeps the null, and the next line
                // maps it to an empty string.
                cachedSubscriberId = telephonyManager.getSubscriberId();
            }
            subscriberId = cachedSubscriberId == null ? "" : cachedSubscriberId;
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
        return subscriberId;
    }

    public static Pair<Integer, Integer> getNetworkType2(Context context) {
        Pair<Integer, Integer> data = new Pair<Integer, Integer>(-1, -1);
        try {
            JSONObject jsonObject = AuthnHelper.getInstance(context).getNetworkType(context);
            // networkType must be present, and a missing operatorType defaults to -1. A
            // non-numeric value makes Integer.valueOf throw, which is caught before data is
            // reassigned, so the result stays (-1, -1).
            if (jsonObject != null && jsonObject.has("networkType")) {
                String networkTypeStr = jsonObject.optString("networkType", "-1");
                String operatorTypeStr = jsonObject.optString("operatorType", "-1");
                data = Pair.create(Integer.valueOf(networkTypeStr), Integer.valueOf(operatorTypeStr));
            }
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
        return data;
    }

    public static String getSimSerialNumber(Context context) {
        String simSerialNumber = "";
        try {
            if (!TokenPrefs.getInstance(context).isAccessAllowed()) {
                return simSerialNumber;
            }
            // Same gate order as getSubscriberId, but with its own cache field, so the two values
            // are fetched and cached independently.
            if (!TextUtils.isEmpty(cachedSimSerialNumber)) {
                simSerialNumber = cachedSimSerialNumber;
                return simSerialNumber;
            }
            int selfPermissionCode;
            if (Build.VERSION.SDK_INT >= 23) {
                selfPermissionCode = context
                        .checkSelfPermission("android.permission.READ_PHONE_STATE");
            } else {
                selfPermissionCode = context.checkPermission(
                        "android.permission.READ_PHONE_STATE",
                        Process.myPid(), Process.myUid());
            }
            if (selfPermissionCode == PackageManager.PERMISSION_DENIED) {
                return simSerialNumber;
            }
            if (!CommonUtil.isSimReady(context)) {
                return simSerialNumber;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                cachedSimSerialNumber = telephonyManager.getSimSerialNumber();
            }
            simSerialNumber = cachedSimSerialNumber == null ? "" : cachedSimSerialNumber;

        } catch (Throwable t) {
            CommonUtil.logError(t);
        }

        return simSerialNumber;
    }

}
