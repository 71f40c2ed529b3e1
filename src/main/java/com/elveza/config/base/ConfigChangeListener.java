package com.elveza.config.base;

/**
 * Told the old and the new value when a config item's current value changes.
 */
public interface ConfigChangeListener<T> {
    void onConfigChanged(T oldValue, T newValue);
}
