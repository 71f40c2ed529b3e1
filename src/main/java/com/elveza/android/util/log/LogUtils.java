/*
 * Holds the log directory chosen at start-up and an on/off switch, and hands out loggers bound to
 * a tag. FileLogger reads logDirectory, so nothing is written to files before init runs. The
 * nested Logger forwards to the static Logger. It drops debug, info and warn calls when enabled is
 * false but always passes errors. Logger2 adds the elapsed time to log lines.
 */
package com.elveza.android.util.log;

import android.content.Context;

import java.io.File;

/**
 * Log set-up ({@link #init} picks the log directory under the app's files) and named loggers.
 */
public class LogUtils {

    public static volatile boolean enabled = true;
    public static String logDirectory;
    public static String LOG_DIR;

    protected LogUtils() {
    }

    public static void init(Context context) {
        File dir = context.getExternalFilesDir("log");
        // getExternalFilesDir returns null when shared storage is unavailable, so internal app
        // storage is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        logDirectory = dir.getAbsolutePath();
        // The same path with a trailing separator, for callers that append a file name.
        LOG_DIR = logDirectory + File.separator;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        // Also sets LogConfig, so the static Logger's d, i and w output follows the same switch.
        LogConfig.setDebug(isEnabled);
    }

    /**
     * Each call makes a new instance; loggers are not cached by name.
     */
    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public static Logger2 createLogger(String name) {
        return new Logger2(name);
    }

    /** A logger with a fixed tag. */
    public static class Logger {
        protected final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void d(String msg) {
            if (enabled) {
                com.elveza.android.util.log.Logger.d(tag, msg);
            }
        }

        public void debug(String msg) {
            d(msg);
        }

        /**
         * This goes straight to logcat rather than through the static Logger, so only enabled
         * gates it, not LogConfig.
         */
        public void debug(Object msg, Throwable t) {
            if (enabled) {
                android.util.Log.d(tag, String.valueOf(msg), t);
            }
        }

        public void info(String msg) {
            if (enabled) {
                com.elveza.android.util.log.Logger.i(tag, msg);
            }
        }

        public void i(String msg) {
            info(msg);
        }

        public void log(String msg) {
            info(msg);
        }

        public void warn(String msg) {
            if (enabled) {
                com.elveza.android.util.log.Logger.w(tag, msg);
            }
        }

        /**
         * Error calls skip the enabled check and always reach the static e.
         */
        public void e(String msg) {
            com.elveza.android.util.log.Logger.e(tag, msg);
        }

        public void e(String msg, Throwable t) {
            com.elveza.android.util.log.Logger.e(tag, msg, t);
        }

        public void error(String msg) {
            e(msg);
        }

        public void error(String msg, Throwable t) {
            e(msg, t);
        }

        public void error(Throwable t) {
            e(String.valueOf(t), t);
        }

        public void error(Object msg, Throwable t) {
            e(String.valueOf(msg), t);
        }

        public void exception(Throwable t) {
            error(t);
        }
    }

    /** A logger that also notes the time since it was made, for timing start-up steps. */
    public static class Logger2 extends Logger {
        /**
         * Taken when the instance is made, so times count from createLogger.
         */
        private final long start = System.currentTimeMillis();

        public Logger2(String tag) {
            super(tag);
        }

        @Override
        public void log(String msg) {
            // Example: log("ready") 250 ms after creation writes "+250ms ready". Only log adds the
            // prefix; info and i do not.
            super.log("+" + (System.currentTimeMillis() - start) + "ms " + msg);
        }
    }
}
