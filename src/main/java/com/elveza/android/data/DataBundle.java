package com.elveza.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed key/value holder for the requests and results of jobs. Values are kept under the key's
 * name, so a bundle decoded from the wire (plain numbers, strings, maps and lists) is read back
 * through the typed {@link ContextKey}s, which turn each value into the key's type.
 */
public class DataBundle implements Serializable, Cloneable {

    private final LinkedHashMap<String, Object> values;

    public DataBundle() {
        values = new LinkedHashMap<>();
    }

    /** A bundle over decoded wire values (names to plain values, maps and lists). */
    public DataBundle(Map<String, Object> raw) {
        values = new LinkedHashMap<>(raw);
    }

    public <T> T get(ContextKey<T> key) {
        Object raw = values.get(key.getName());
        if (raw == null) {
            return null;
        }
        T value = key.convert(raw);
        if (value != raw) {
            values.put(key.getName(), value);
        }
        return value;
    }

    public <T> DataBundle put(ContextKey<T> key, T value) {
        values.put(key.getName(), value);
        return this;
    }

    /** Takes the values of another bundle (a pushed update) over this one's. */
    public DataBundle merge(DataBundle other) {
        if (other != null) {
            values.putAll(other.values);
        }
        return this;
    }

    public int size() {
        return values.size();
    }

    public void clear() {
        values.clear();
    }

    /** The values by key name, as they are stored. */
    public Map<String, Object> asMap() {
        return values;
    }

    /** A deep copy: nested bundles, lists and arrays of bundles are copied too. */
    @Override
    public DataBundle clone() {
        DataBundle copy = new DataBundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.values.put(entry.getKey(), copyOf(entry.getValue()));
        }
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof DataBundle) {
            return ((DataBundle) value).clone();
        } else if (value instanceof DataBundle[]) {
            DataBundle[] array = ((DataBundle[]) value).clone();
            for (int i = 0; i < array.length; i++) {
                array[i] = array[i] == null ? null : array[i].clone();
            }
            return array;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object each : (List<?>) value) {
                list.add(copyOf(each));
            }
            return list;
        }
        return value;
    }

    /** Bundles over a list of decoded maps (or bundles). */
    @SuppressWarnings("unchecked")
    public static List<DataBundle> listOf(Object raw) {
        List<DataBundle> list = new ArrayList<>();
        if (raw instanceof List) {
            for (Object each : (List<Object>) raw) {
                list.add(each instanceof DataBundle ? (DataBundle) each : each instanceof Map ? new DataBundle((Map<String, Object>) each) : null);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "DataBundle" + values;
    }
}
