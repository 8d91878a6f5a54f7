/*
 * Wraps one private SharedPreferences file for the reader's string and boolean settings. Every
 * instance opens the same file, so a value written through one instance is seen by any other and
 * by code that opens the file by its literal name.
 */
package com.welneza.EnvironmentCorp.enviroment.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's preferences: the chosen gun (connect_bt_name, connect_bt_macaddr) and the reader
 * screen's flags. They share the preferences file that aa10_00_setting reads the gun from.
 */
public class PreferenceUtil {
    /**
     * Other code opens this file by the same literal name, as chooseGun in the tests does, so the
     * two must change together.
     */
    private static final String PREF_NAME = "BLOOT_CONNECT_INFO";
    private final SharedPreferences mPref;

    public PreferenceUtil(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Returns the saved string, or null when there is none. */
    public String getStringPreference(String key) {
        return mPref.getString(key, null);
    }

    public void putStringPreference(String key, String value) {
        // apply writes to disk in the background, but the in-memory value is visible to a
        // following get at once.
        mPref.edit().putString(key, value).apply();
    }

    public boolean getBooleanPreference(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void putBooleanPreference(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }
}
