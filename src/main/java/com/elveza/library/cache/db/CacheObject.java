package com.elveza.library.cache.db;

import com.elveza.android.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

/** One row of the app's cache: its three keys, its value (JSON) and when it was written. */
public class CacheObject {

    private final String key1;
    private final String key2;
    private final String key3;
    private final String value;
    private final long timestamp;

    public CacheObject(String key1, String key2, String key3, String value, long timestamp) {
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getKey1() {
        return key1;
    }

    public String getKey2() {
        return key2;
    }

    public String getKey3() {
        return key3;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The value read as the type; null when it does not parse. */
    public <T> T parseTo(TypeToken<T> type) {
        try {
            return JsonUtil.fromJson(value, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
