package com.elveza.android.gubainfo.network.util;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a bean from a JSON object: each String field of the bean (and of its superclasses) takes
 * the value under the key of the same name; keys that are missing leave the field as it was.
 */
public class ParseJSONUtil {

    public static <T> T parseString(JSONObject json, T bean) throws IllegalAccessException {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())
                        || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(bean, json.optString(field.getName()));
            }
        }
        return bean;
    }
}
