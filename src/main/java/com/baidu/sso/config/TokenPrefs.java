/*
 * Thin wrapper over the private SharedPreferences file sso_token_prefs. Each getInstance call
 * builds a new wrapper, but all of them open the same file through the application context, so
 * values are shared across the process. Each setter makes its own edit and calls apply(), which
 * updates memory at once and writes to disk in the background. A time and its result are separate
 * edits, so they are not stored together in one step. Getters return fixed defaults for keys never
 * written.
 */
package com.baidu.sso.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sso SDK's stored settings and records. The fetch and submit records that TokenRequest
 * writes are read back by the stats as the start and end code and info.
 */
public class TokenPrefs {
    private final SharedPreferences prefs;

    private TokenPrefs(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("sso_token_prefs", Context.MODE_PRIVATE);
    }

    public static TokenPrefs getInstance(Context context) {
        return new TokenPrefs(context);
    }

    /** The privacy gate checked before any device data is read (stored "access_allowed", on by default). */
    public boolean isAccessAllowed() {
        return prefs.getBoolean("access_allowed", true);
    }

    public String getExtraInfo() {
        return prefs.getString("extra_info", "");
    }

    public void setFetchTime(long time) {
        prefs.edit().putLong("fetch_time", time).apply();
    }

    public void setFetchResult(int result) {
        prefs.edit().putInt("fetch_result", result).apply();
    }

    public void setSubmitTime(long time) {
        prefs.edit().putLong("submit_time", time).apply();
    }

    public void setSubmitResult(int result) {
        prefs.edit().putInt("submit_result", result).apply();
    }

    /** The last fetch result, -1 before any. */
    public int getStartCode() {
        return prefs.getInt("fetch_result", -1);
    }

    /**
     * The time of the last fetch; 0 before any.
     */
    public long getStartInfo() {
        return prefs.getLong("fetch_time", 0L);
    }

    /** The last submit result, -1 before any. */
    public int getEndCode() {
        return prefs.getInt("submit_result", -1);
    }

    /**
     * The time of the last submit; 0 before any.
     */
    public long getEndInfo() {
        return prefs.getLong("submit_time", 0L);
    }

    public String getTrafficPeriod() {
        return prefs.getString("traffic_period", "");
    }

    public void setTrafficPeriod(String period) {
        prefs.edit().putString("traffic_period", period).apply();
    }

    public long getUploadedBytes() {
        return prefs.getLong("uploaded_bytes", 0L);
    }

    public void setUploadedBytes(long bytes) {
        prefs.edit().putLong("uploaded_bytes", bytes).apply();
    }

    /** Stats bytes allowed per period on a mobile network. */
    public long getUploadLimitMb() {
        // 5 unless a stored value says otherwise.
        return prefs.getLong("upload_limit_mb", 5L);
    }

    public long getLastFlushTime() {
        return prefs.getLong("last_flush_time", 0L);
    }

    public void setLastFlushTime(long time) {
        prefs.edit().putLong("last_flush_time", time).apply();
    }

    /** Hours between periodic stats flushes. */
    public long getFlushInterval() {
        // 24 unless a stored value says otherwise; RetryState multiplies it by
        // CommonUtil.intervalUnitMillis.
        return prefs.getLong("flush_interval", 24L);
    }
}
