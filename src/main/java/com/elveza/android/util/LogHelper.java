package com.elveza.android.util;

/**
 * The app's log under its older names: static calls by tag, and the nested names that callers
 * import ({@code LogHelper.Logger}, {@code LogHelper.LogUtil}, {@code LogHelper.LogUtils},
 * {@code LogHelper.Printer}); all write to the log of {@code com.elveza.android.util.log}.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void debug(String tag, String msg) {
        com.elveza.android.util.log.Logger.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        com.elveza.android.util.log.Logger.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.elveza.android.util.log.Logger.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        com.elveza.android.util.log.Logger.e(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        com.elveza.android.util.log.Logger.e(tag, msg);
    }

    public static void error(Throwable t) {
        com.elveza.android.util.log.Logger.error(t);
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    /** Static calls by tag; an instance is named after the place that logs. */
    public static class Logger extends com.elveza.android.util.log.Logger {
        public final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }
    }

    public static class LogUtil extends com.elveza.android.util.log.LogUtil {
    }

    public static class LogUtils extends com.elveza.android.util.log.LogUtils {
    }

    public static class Printer extends com.elveza.android.util.log.Logger {
    }
}
