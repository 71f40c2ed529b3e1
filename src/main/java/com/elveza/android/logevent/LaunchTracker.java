/*
 * Uses a "firstVisitSent" flag in the private "logevent" preferences to send the report at most
 * once. It does nothing until LogEventManager.init has supplied the application.
 */
package com.elveza.android.logevent;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Reports the app's first start on this device, once, to the first-visit URL.
 */
public final class LaunchTracker {

    private LaunchTracker() {
    }

    public static void track() {
        if (LogEventManager.application == null) {
            return;
        }
        SharedPreferences prefs = LogEventManager.application.getSharedPreferences("logevent", Context.MODE_PRIVATE);
        if (prefs.getBoolean("firstVisitSent", false)) {
            return;
        }
        // The flag is set before the post is queued, so a failed post is never retried.
        prefs.edit().putBoolean("firstVisitSent", true).apply();
        LogEventManager.send(LogEventConfig.firstVisitUrl, LogEventManager.stamp("firstVisit", new JSONObject()));
    }
}
