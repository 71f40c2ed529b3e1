package com.elveza.android.logevent;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times the app's background actions (for example an account's token refresh): an action is
 * started, and its finish is logged with whether it succeeded and how long it took.
 */
public final class ActionEventLogger {

    private static final Map<String, Long> started = new HashMap<>();

    private ActionEventLogger() {
    }

    public static synchronized void start(String category, String action) {
        started.put(category + "." + action, SystemClock.elapsedRealtime());
    }

    /** Logs the action's end; an action that was not started is ignored. */
    public static synchronized void finish(String category, String action, boolean success) {
        Long begin = started.remove(category + "." + action);
        if (begin != null) {
            Log.i("ActionEventLogger", category + "." + action + (success ? " ok " : " failed ")
                    + (SystemClock.elapsedRealtime() - begin) + "ms");
        }
    }
}
