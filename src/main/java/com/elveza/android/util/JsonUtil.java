/*
 * Converts between JSON and objects through one shared Gson instance. Parsing catches runtime
 * exceptions, logs them with the target type and returns null. Serialising does not catch
 * anything.
 */
package com.elveza.android.util;

import com.elveza.android.util.log.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * JSON to and from objects with Gson; a parse failure is logged and gives null.
 */
public final class JsonUtil {

    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            Logger.e("JsonUtil", "fromJson " + clazz + ": " + e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.e("JsonUtil", "fromJson " + type + ": " + e);
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> token) {
        return fromJson(json, token.getType());
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static String toJson(Object o, Type type) {
        return toJson(o, type, GSON);
    }

    public static String toJson(Object o, Type type, Gson gson) {
        // A null object gives null here, whereas toJson(Object) lets Gson write the text "null".
        if (o == null) {
            return null;
        }
        // Without a type, Gson serialises by the object's runtime class.
        return type == null ? gson.toJson(o) : gson.toJson(o, type);
    }
}
