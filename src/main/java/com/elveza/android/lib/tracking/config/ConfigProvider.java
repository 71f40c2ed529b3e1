package com.elveza.android.lib.tracking.config;

/**
 * Hands tracking its current server settings; TrackBuilder asks again when its copy is older than
 * 20 ms.
 */
public interface ConfigProvider {
    /**
     * @param old the settings from the last call, or null
     * @return the current settings
     */
    TrackConfigCache load(TrackConfigCache old);
}
