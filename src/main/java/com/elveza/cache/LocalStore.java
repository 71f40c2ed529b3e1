package com.elveza.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

/**
 * Small values kept on the device for the live rooms: texts, and objects as JSON.
 */
public final class LocalStore {

    private final SharedPreferences prefs;

    private LocalStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("live_local_store", Context.MODE_PRIVATE);
    }

    public static LocalStore getInstance(Context context) {
        return new LocalStore(context);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The object kept as JSON under the key, or null. */
    public <T> T read(String key, TypeToken<T> type) {
        String json = get(key);
        return json == null ? null : JsonUtil.<T>fromJson(json, type);
    }
}
