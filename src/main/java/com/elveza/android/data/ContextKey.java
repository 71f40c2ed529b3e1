package com.elveza.android.data;

import java.io.Serializable;

/**
 * A typed key of a {@link DataBundle}: its name, under which the value is kept, and the turning
 * of a stored value into the key's type (values already of the type are returned as they are).
 */
public class ContextKey<T> implements Serializable {

    private final String name;

    public ContextKey(String name) {
        this.name = name;
    }

    public static <T> ContextKey<T> create(String name) {
        return new ContextKey<>(name);
    }

    public static <T> ContextKey<T> of(String name) {
        return create(name);
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public T convert(Object raw) {
        return (T) raw;
    }

    @Override
    public String toString() {
        return name;
    }
}
