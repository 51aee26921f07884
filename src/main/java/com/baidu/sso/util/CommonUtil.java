/*
 * Shared helpers for the SDK: warning logs, per-request keys, the main-process check, request-body
 * stamping, network, SIM and date probes, and the handler for the periodic stats alarm. Nothing
 * here holds state. Every method works on the Context it is given, and buildBaseParams writes into
 * the caller's JSONObject.
 */
package com.baidu.sso.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.sso.sort.ClientInfo;
import com.baidu.sso.stats.StatsManager;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CommonUtil {
    /** TokenPrefs' flush interval is counted in hours. */
    public static final long intervalUnitMillis = 60 * 60 * 1000L;

    public static void logError(Throwable t) {
        // Logged at warning level under the "sso" tag, with the stack trace.
        Log.w("sso", t);
    }

    /** A fresh 16-byte AES key for one request. */
    public static byte[] generateKey() {
        byte[] key = new byte[16];
        // A new SecureRandom each call, so no generator state is shared between requests.
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * Device data is collected, and stats sent, only from the app's main process.
     */
    public static boolean canCollect(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The service or its list can be missing; both lead to the false at the end.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == android.os.Process.myPid()) {
                    // The current process is compared with the app's default process name, so a
                    // secondary process such as "com.game:push" against "com.game" gives false.
                    return TextUtils.equals(info.processName, context.getApplicationInfo().processName);
                }
            }
        }
        // Also reached when this pid is not in the list, so collection is refused whenever the
        // process cannot be identified.
        return false;
    }

    /**
     * The request body: the caller's params with the sdk name, sdk version and session, and the
     * extra text under "31" when there is one. Null on failure.
     */
    public static JSONObject buildBaseParams(Context context, JSONObject params, String extra) {
        try {
            // The caller's object is written in place and returned, and existing keys are
            // overwritten. A null params throws on put, is caught, and gives null.
            params.put("9", "sso");
            params.put("10", "1.0.2");
            params.put("23", ClientInfo.getSessionId(context));
            // TextUtils.isEmpty is true for both null and "", so either one leaves "31" out.
            if (!TextUtils.isEmpty(extra)) {
                params.put("31", extra);
            }
            return params;
        } catch (Throwable t) {
            logError(t);
            return null;
        }
    }

    /** The "sso_action_t_m" alarm: run the periodic stats flush when it is due. */
    public static void handleScheduledAction(Context context) {
        // StatsManager receives the application context, whatever context the alarm was delivered
        // with.
        StatsManager.getInstance(context.getApplicationContext()).scheduleFlush();
    }

    /** 0 no network, 1 mobile, 2 wifi. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected yet, such as one still connecting, counts as
        // 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, for example ethernet, is reported as 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    /** The store the app was installed from, "" when unknown. */
    public static String getChannel(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The package manager returns null when no installer is recorded, as with an adb install.
        return installer == null ? "" : installer;
    }

    /** The traffic quota period: one per day. */
    public static String getDateKey() {
        // Locale.US keeps the digits ASCII. The default time zone is used, so the key changes at
        // local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any other state, such as absent or PIN-locked, gives false, and so does a missing
        // telephony service.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
