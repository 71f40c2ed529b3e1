/*
 * Static logcat calls by tag under several names per level, each ending in d, i, w or e. The
 * one-argument forms use the tag "EM". d, i and w write only while LogConfig.isDebug() is true,
 * but every e form writes regardless. Messages go through String.valueOf, so a null message is
 * logged as "null".
 */
package com.elveza.android.util.log;

import android.util.Log;

/**
 * The app's log: static calls by tag, written to logcat when {@link LogConfig#isDebug()}.
 */
public class Logger {

    static final String DEFAULT_TAG = "EM";

    protected Logger() {
    }

    public static void debug(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void info(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void log(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void warn(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void error(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void logError(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LogConfig.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LogConfig.isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LogConfig.isDebug()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    /**
     * There is no debug check here; errors always reach logcat.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void error(String tag, Throwable t) {
        // The throwable's toString becomes the message, and its stack trace is attached.
        e(tag, String.valueOf(t), t);
    }

    /**
     * This uses the tag "Logger", not DEFAULT_TAG. logException(Throwable) also ends up here.
     */
    public static void error(Throwable t) {
        e("Logger", String.valueOf(t), t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logException(String tag, Throwable t) {
        e(tag, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        error(t);
    }
}
