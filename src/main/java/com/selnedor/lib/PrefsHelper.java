/*
 * Thin wrapper over the default SharedPreferences. Each getter returns the given default when the
 * key is absent, and each setter writes one key in its own edit.
 */
package com.selnedor.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences. Instances are cheap: the platform caches
 * the preferences themselves, so getInstance hands out a fresh wrapper.
 */
public class PrefsHelper {

    private SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply queues the disk write and returns at once, while the new value is visible to the
        // next get straight away.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
