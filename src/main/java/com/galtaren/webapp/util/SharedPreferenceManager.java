/*
 * Wraps the SharedPreferences file named by PREFS_KEY, opened in private mode on each call, with
 * static getters, setters and removal helpers keyed by string. When a key is absent, reads return
 * fixed fallbacks (an empty string, false or 0) unless a default is passed. Writes go through
 * Editor.apply, which updates the in-memory values at once and writes to disk in the background.
 * No Context is stored, so callers pass one each time, and no call depends on another having run
 * first.
 */
package com.galtaren.webapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Map;

import static com.galtaren.webapp.util.SharedPreferenceConstants.PREFS_KEY;

public class SharedPreferenceManager {

    /**
     * Removes exactly the listed keys in one batch; listed keys that are absent are ignored.
     */
    public static void resetValues(Context context, List<String> keys) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Deletes every stored key not in exceptionKeys, based on a getAll snapshot taken before any
     * removal, so an empty list clears the whole file. Matching uses List.contains, so it is exact
     * and case-sensitive.
     */
    public static void resetValuesExcept(Context context, List<String> exceptionKeys) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        Map<String, ?> map = sharedPref.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (!exceptionKeys.contains(entry.getKey())) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        String value = sharedPref.getString(key, "");
        return value;
    }

    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        boolean value = sharedPref.getBoolean(key, false);
        return value;
    }

    /**
     * Unlike the other defaulted getters, this one writes defaultValue into the file when the key
     * is absent, so later two-argument reads see it too. A key stored under a non-boolean type
     * makes getBoolean throw ClassCastException.
     */
    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        boolean value = defaultValue;
        if (sharedPref.contains(key)) {
            value = sharedPref.getBoolean(key, false);
        } else {
            setBooleanValue(context, key, defaultValue);
        }
        return value;
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        int value = sharedPref.getInt(key, 0);
        return value;
    }

    /**
     * Does not store defaultValue, so an absent key keeps returning whatever default the caller
     * passes.
     */
    public static int getIntValue(Context context, String key, int defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        int value = sharedPref.getInt(key, defaultValue);
        return value;
    }

    public static long getLongValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        long value = sharedPref.getLong(key, 0);
        return value;
    }

    public static void setStringValue(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * An absent key reads as 0, so the first call stores 1.
     */
    public static void incrementIntValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        int currentValue = sharedPref.getInt(key, 0);
        int newValue = currentValue + 1;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, newValue);
        editor.apply();
    }

    /**
     * An absent key reads as false, so the first call stores true.
     */
    public static void toggleBoolValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        boolean currentValue = sharedPref.getBoolean(key, false);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, !currentValue);
        editor.apply();
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();

        // Logs each boolean write at error level under the SharedPreferences tag with a method
        // count of 4; the other setters do not log.
        Logger.t("SharedPreferences", 4).e("Set Boolean Value [%s] %s", key, value);
    }

    public static void setLongValue(Context context, String key, long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void deleteValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Creates the key only when it is absent, so an existing true or false survives.
     * getBooleanValue with a default does the same but also returns the value.
     */
    public static void createBoolean(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        // Make a boolean if it doesn't already exist
        if (!sharedPref.contains(key)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(key, false);
            editor.apply();
        }
    }

    /**
     * Registers on the SharedPreferences for PREFS_KEY. The platform holds such listeners weakly,
     * so the caller must keep its own reference for callbacks to keep arriving.
     */
    public static void addPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        sharedPref.registerOnSharedPreferenceChangeListener(listener);
    }
}
