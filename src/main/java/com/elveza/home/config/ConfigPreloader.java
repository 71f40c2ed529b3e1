package com.elveza.home.config;

/**
 * Starts loading the app's remote config while the splash screen shows.
 */
public final class ConfigPreloader {

    private ConfigPreloader() {
    }

    public static void preload() {
        ConfigCenter.getInstance().load();
    }
}
