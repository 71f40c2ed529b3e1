/*
 * Chains crash logging in front of whatever default uncaught-exception handler was installed
 * before. init stores the application context, and it records the previous handler only when this
 * one is not already the default, so it never forwards to itself. uncaughtException writes the log
 * first, then passes the same thread and exception on. writeLog can also be called on its own and
 * returns the written file.
 */
package com.elveza.android.thirdmarket.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.elveza.android.util.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a crash log for each uncaught exception (crash-yyyyMMdd-HHmmss-SSS.log under
 * {@link CrashLogDirs#getCrashDir()}: time, app version, device, thread and stack trace), then
 * hands the exception on to the handler that was installed before.
 */
public final class ThirdMarketCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ThirdMarketCrashHandler";
    private static final ThirdMarketCrashHandler INSTANCE = new ThirdMarketCrashHandler();
    /**
     * The default handler that init replaced; uncaughtException forwards to it.
     */
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    private ThirdMarketCrashHandler() {
    }

    public static ThirdMarketCrashHandler getInstance() {
        return INSTANCE;
    }

    /** Installs this handler in front of the current one. */
    public synchronized void init(Context context) {
        // Keeps the application context when there is one, so the handler outlives the screen that
        // called init.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init while already installed only updates the context and keeps the earlier
        // previous handler.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public boolean isInstalled() {
        return Thread.getDefaultUncaughtExceptionHandler() == this;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        writeLog(thread, throwable);
        Thread.UncaughtExceptionHandler next = previous;
        // With no previous handler, nothing further runs after the log is written.
        if (next != null && next != this) {
            next.uncaughtException(thread, throwable);
        }
    }

    /** Writes the crash log; returns the file, or null when it could not be written. */
    public File writeLog(Thread thread, Throwable throwable) {
        CrashLogDirs dirs = new CrashLogDirs();
        // Without a context, which is the case before init, the app directories are not created
        // and getCrashDir is used as it is.
        if (context != null) {
            dirs.createAppDirs(context);
        }
        File dir = new File(dirs.getCrashDir());
        // A missing directory that cannot be created gives null, and no log is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        Date now = new Date();
        // Milliseconds in the name keep two crashes in the same second from sharing a file.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log");
        // try-with-resources closes the writer even if a write fails.
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            out.println("app: " + DeviceInfo.getVersionName() + " (" + DeviceInfo.getVersionCode() + ")");
            out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            out.println("thread: " + (thread == null ? "-" : thread.getName()));
            throwable.printStackTrace(out);
            return file;
        } catch (IOException e) {
            Log.w(TAG, "crash log not written: " + e);
            return null;
        }
    }
}
