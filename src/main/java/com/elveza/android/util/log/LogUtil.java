package com.elveza.android.util.log;

/**
 * Static log calls by tag (the same log as {@link Logger}); {@link #configureFiles} sets how many
 * log files of which size {@link FileLogger} keeps.
 */
public class LogUtil extends Logger {

    protected LogUtil() {
    }

    public static void configureFiles(int count, long maxBytes) {
        FileLogger.configure(count, maxBytes);
    }
}
