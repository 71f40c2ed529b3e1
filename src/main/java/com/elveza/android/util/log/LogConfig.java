package com.elveza.android.util.log;

/**
 * Whether the app logs: set once at start from the build's debuggable flag.
 */
public final class LogConfig {

    private static volatile boolean debug = true;

    private LogConfig() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
