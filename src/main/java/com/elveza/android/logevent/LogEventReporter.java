package com.elveza.android.logevent;

import android.util.Log;

import com.elveza.android.base.MyApplogSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a crash (its stack trace, the user and the session) to the crash URL.
 */
public final class LogEventReporter {

    private LogEventReporter() {
    }

    public static void reportCrash(String uid, Throwable throwable, MyApplogSessionInfo info) {
        JSONObject event = new JSONObject();
        try {
            event.put("uid", uid).put("crash", Log.getStackTraceString(throwable))
                    .put("session", LogEventSession.getInstance().getSessionId())
                    .put("user", info == null ? null : info.toJson());
        } catch (JSONException e) {
            // values are plain
        }
        LogEventManager.send(LogEventConfig.crashUrl, LogEventManager.stamp("crash", event));
    }
}
