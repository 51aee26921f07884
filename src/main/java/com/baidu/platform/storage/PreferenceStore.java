/*
 * Thin wrapper over the private "bdp_pref" SharedPreferences, with "" and false as the defaults
 * for absent keys.
 */
package com.baidu.platform.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store (preferences "bdp_pref"). getString gives "" for an absent key.
 */
public final class PreferenceStore {
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        // Each call builds a new wrapper, but all of them read and write the same preferences
        // file.
        return new PreferenceStore(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // sees the value before it is saved.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
