package com.elveza.android.logevent;

import com.elveza.android.base.MyApplogSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The app's usage session: started when the app starts (a new session id), updated with the user
 * whenever a screen is left; both are reported to the session URL.
 */
public final class LogEventSession {

    private static final LogEventSession INSTANCE = new LogEventSession();
    private static String channel = "";
    private String sessionId;
    private long startTime;

    private LogEventSession() {
    }

    public static LogEventSession getInstance() {
        return INSTANCE;
    }

    public static void init(String channelId) {
        channel = channelId;
    }

    public synchronized void start() {
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
        JSONObject event = new JSONObject();
        try {
            event.put("session", sessionId).put("state", "start").put("channel", channel);
        } catch (JSONException e) {
            // values are plain
        }
        LogEventManager.send(LogEventConfig.sessionUrl, LogEventManager.stamp("session", event));
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public static void updateSession(String uid, MyApplogSessionInfo info) {
        LogEventSession session = getInstance();
        JSONObject event = new JSONObject();
        try {
            event.put("session", session.getSessionId()).put("state", "update").put("uid", uid)
                    .put("duration", System.currentTimeMillis() - session.startTime)
                    .put("user", info == null ? null : info.toJson());
        } catch (JSONException e) {
            // values are plain
        }
        LogEventManager.send(LogEventConfig.sessionUrl, LogEventManager.stamp("session", event));
    }
}
