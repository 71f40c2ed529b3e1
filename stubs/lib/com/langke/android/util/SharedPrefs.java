/*
 * Stand-in for the langke util library (not served here): the app's key-value settings in one
 * SharedPreferences file.
 */
package com.langke.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.util.AppContext;

public final class SharedPrefs {

    private SharedPrefs() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("langke_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
