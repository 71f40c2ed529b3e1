package com.elveza.android.logevent;

/**
 * Logs the events of a page (its opening, with what it took) to the user-action log.
 */
public class LogEventHelper {

    public static void logPageEvent(String page, int type, String event, Object[] values) {
        EMLogEvent.w(page, event, type, values);
    }
}
