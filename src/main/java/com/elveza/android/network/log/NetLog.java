/*
 * Forwards debug and error lines to one static printer, which HttpConfig.setLogPrinter installs;
 * until a printer is set, or after it is set to null, every line is silently dropped.
 */
package com.elveza.android.network.log;

/**
 * Where the network layer writes its log.
 */
public final class NetLog {

    /** Receives the network layer's log lines. */
    public interface Printer {
        void debug(String tag, String msg);

        void error(String tag, String msg, Throwable throwable);
    }

    private static Printer printer;

    private NetLog() {
    }

    public static void setPrinter(Printer p) {
        printer = p;
    }

    public static void d(String tag, String msg) {
        if (printer != null) {
            printer.debug(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (printer != null) {
            printer.error(tag, msg, throwable);
        }
    }
}
