package com.elveza.android.push.sdk;

/**
 * Stand-in for the push client library (the push server can't be had here): its settings, where
 * its log goes.
 */
public final class PushSdk {

    /** Receives the push client's log. */
    public interface LogCallback {
        void info(String msg);

        void error(String msg);
    }

    private static LogCallback logCallback;

    private PushSdk() {
    }

    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void info(String msg) {
        if (logCallback != null) {
            logCallback.info(msg);
        }
    }

    static void error(String msg) {
        if (logCallback != null) {
            logCallback.error(msg);
        }
    }
}
