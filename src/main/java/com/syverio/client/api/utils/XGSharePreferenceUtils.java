/*
 * Reads and writes string and long values in one private preferences file. Each getInstance call
 * builds a new wrapper over that file, so instances hold no state of their own.
 */
package com.syverio.client.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in the "syverio" shared preferences.
 */
public class XGSharePreferenceUtils {
    private static final String PREFERENCES_NAME = "syverio";

    private final SharedPreferences preferences;

    private XGSharePreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static XGSharePreferenceUtils getInstance(Context context) {
        return new XGSharePreferenceUtils(context);
    }

    public String getStringValue(String key) {
        // Returns null when the key has never been set.
        return preferences.getString(key, null);
    }

    public void setStringValue(String key, String value) {
        // apply makes the value visible to later reads at once but writes it to disk in the
        // background.
        preferences.edit().putString(key, value).apply();
    }

    public long getLongValue(String key) {
        // Returns 0 when the key is unset, which XGHelpUtils reads as never agreed.
        return preferences.getLong(key, 0L);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
