/*
 * Each line goes to logcat first, with any stack trace. The line is then appended to app.log with
 * a timestamp, level and tag, but only after LogUtils.init has set a directory. Before an append,
 * app.log is rotated if it is already over the size limit. write and configure share the class
 * lock, so rotation and appends from several threads do not interleave.
 */
package com.elveza.android.util.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines to rotating files under {@link LogUtils#logDirectory} (and to logcat):
 * app.log, then app.1.log ... when a file outgrows the configured size.
 */
public final class FileLogger {

    private static int fileCount = 5;
    /**
     * 512 × 1024 = 524,288 bytes.
     */
    private static long maxBytes = 512 * 1024;

    private FileLogger() {
    }

    static synchronized void configure(int count, long bytes) {
        // There is always at least one file. With a count of 1 the rotation loop has no steps, and
        // app.log keeps growing.
        fileCount = Math.max(1, count);
        maxBytes = bytes;
    }

    public static void log(String msg) {
        write("I", "app", msg, null);
    }

    public static void e(String tag, String msg) {
        write("E", tag, msg, null);
    }

    public static void logError(String tag, String msg, Throwable t) {
        write("E", tag, msg, t);
    }

    private static synchronized void write(String level, String tag, String msg, Throwable t) {
        Log.println(level.equals("E") ? Log.ERROR : Log.INFO, tag, String.valueOf(msg) + (t == null ? "" : "\n" + Log.getStackTraceString(t)));
        if (LogUtils.logDirectory == null) {
            return;
        }
        File dir = new File(LogUtils.logDirectory);
        // If the directory is missing and cannot be made, the line reaches logcat only.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "app.log");
        if (file.length() > maxBytes) {
            // Files move from the highest index down, so each one moves before the one below takes
            // its name. With 5 files: app.3→app.4, app.2→app.3, app.1→app.2, then app.log→app.1.
            // The append below then starts a new app.log.
            for (int i = fileCount - 1; i >= 1; i--) {
                File from = new File(dir, i == 1 ? "app.log" : "app." + (i - 1) + ".log");
                if (from.exists()) {
                    from.renameTo(new File(dir, "app." + i + ".log"));
                }
            }
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            // The file gets the bare message, and printStackTrace appends any trace after it.
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + "/" + tag + ": " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.w("FileLogger", e);
        }
    }
}
