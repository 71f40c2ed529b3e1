package com.elveza.android.config;

/**
 * Texts and switches of the app itself.
 */
public final class AppConfig {

    /** The line that heads a crash in the app's log. */
    public static String crashMessage = "======== app crash ========";

    private AppConfig() {
    }
}
