/*
 * Reads and writes one private SharedPreferences file, reached through AppContext's context, which
 * is looked up on every call. Writes use apply(), so a read right after a write in the same
 * process sees the new value while the disk copy may lag.
 */
package com.elveza.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key/value preferences (one SharedPreferences file).
 */
public final class PrefsUtil {

    /**
     * Changing this name points to a different file, and values stored under the old name are no
     * longer read.
     */
    private static final String NAME = "eastmoney_prefs";

    private PrefsUtil() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored value of the key, or the fallback when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T fallback) {
        // Reads through getAll(), so a key is found whatever type it was stored with.
        Object value = prefs().getAll().get(key);
        // The cast is unchecked. A stored Integer read with a String fallback only fails with
        // ClassCastException where the caller uses the result as a String.
        return value == null ? fallback : (T) value;
    }

    /** Stores a String, Boolean, Integer, Long or Float under the key (null removes it). */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as text. A Double 1.5 becomes "1.5", so a later get returns
            // a String.
            editor.putString(key, String.valueOf(value));
        }
        // apply() commits asynchronously and returns at once. Disk write failures are not reported
        // here.
        editor.apply();
    }

    public static String getString(String key, String fallback) {
        return prefs().getString(key, fallback);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean fallback) {
        return prefs().getBoolean(key, fallback);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int fallback) {
        return prefs().getInt(key, fallback);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long fallback) {
        return prefs().getLong(key, fallback);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static boolean hasKey(String key) {
        return contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
