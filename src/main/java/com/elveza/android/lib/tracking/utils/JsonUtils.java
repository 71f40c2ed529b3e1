/*
 * Wraps one shared Gson instance. toJson maps null to null, and fromJson returns null for a null
 * text or for any parse or mapping error, logging the message instead of throwing.
 */
package com.elveza.android.lib.tracking.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON of tracking's entities, through gson; a text that doesn't parse gives null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return object == null ? null : GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Delegates to the Type overload so that both share the same null and error handling.
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return json == null ? null : GSON.<T>fromJson(json, type);
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
            return null;
        }
    }
}
