/*
 * Sessions live in a static map keyed by session id, guarded by the class lock. startSession
 * registers a session and schedules its time-out on the main thread; beginStep and endStep time
 * the steps, and bindUserId attaches a uid. finish marks a session done at most once under the
 * lock, then sends the report and calls the callback outside it. A finished session stays in the
 * map until a new startSession with the same id replaces it.
 */
package com.elveza.android.logevent;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elveza.android.logevent.session.SessionCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times a session made of steps (loading the app's config, say): the session ends when its steps
 * have all ended, or at its time-out; it is then reported to the simple URL with each step's time
 * and outcome, and its callback is told.
 */
public final class EventSessionTracker {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Session> SESSIONS = new HashMap<>();

    private EventSessionTracker() {
    }

    private static final class Session {
        final String name;
        final int steps;
        final SessionCallback callback;
        final Map<String, Long> started = new LinkedHashMap<>();
        /**
         * Each ended step maps to {took in ms as a Long, success as a Boolean}; finish reads them
         * by these positions, in the order the steps ended.
         */
        final Map<String, Object[]> ended = new LinkedHashMap<>();
        String uid = "";
        boolean finished;

        Session(String name, int steps, SessionCallback callback) {
            this.name = name;
            this.steps = steps;
            this.callback = callback;
        }
    }

    /** A session that ends after the number of steps, or after timeoutSeconds. */
    public static synchronized void startSession(String name, final String sessionId, int steps, int timeoutSeconds,
                                                 SessionCallback callback) {
        Session previous = SESSIONS.get(sessionId);
        final Session session = new Session(name, steps, callback);
        // Restarting an unfinished session carries over its step times and uid, e.g. from a
        // placeholder that beginStep created; a finished session is replaced fresh.
        if (previous != null && !previous.finished) {
            session.started.putAll(previous.started);
            session.ended.putAll(previous.ended);
            session.uid = previous.uid;
        }
        SESSIONS.put(sessionId, session);
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (EventSessionTracker.class) {
                    // A time-out from a replaced session finds another object in the map and does
                    // nothing, so only the latest startSession's timer can end the session.
                    if (SESSIONS.get(sessionId) != session) {
                        return;
                    }
                }
                finish(sessionId, false);
            }
        }, timeoutSeconds * 1000L);
    }

    public static synchronized void beginStep(String sessionId, String step) {
        Session session = SESSIONS.get(sessionId);
        if (session == null) {
            // A step begun before startSession creates a placeholder session named by its id, with
            // one step, no callback and no time-out.
            session = new Session(sessionId, 1, null);
            SESSIONS.put(sessionId, session);
        }
        session.started.put(step, SystemClock.elapsedRealtime());
    }

    public static void endStep(String sessionId, String step, boolean success) {
        boolean done;
        synchronized (EventSessionTracker.class) {
            Session session = SESSIONS.get(sessionId);
            if (session == null || session.finished) {
                return;
            }
            Long start = session.started.get(step);
            // A step ended without beginStep is recorded as taking 0 ms.
            long took = start == null ? 0 : SystemClock.elapsedRealtime() - start;
            session.ended.put(step, new Object[]{took, success});
            // Counts distinct step names: with steps = 2, ending "a" twice leaves the size at 1,
            // and only ending "b" too reaches 2 and finishes the session.
            done = session.ended.size() >= session.steps;
        }
        if (done) {
            // Called outside the lock; finish checks the finished flag again, so a time-out racing
            // this call still reports only once.
            finish(sessionId, true);
        }
    }

    public static synchronized void bindUserId(String sessionId, String uid) {
        Session session = SESSIONS.get(sessionId);
        if (session != null) {
            session.uid = uid == null ? "" : uid;
        }
    }

    private static void finish(String sessionId, boolean inTime) {
        Session session;
        JSONObject event = new JSONObject();
        // A time-out always reports false; an in-time finish reports true only if every ended step
        // succeeded.
        boolean result = inTime;
        synchronized (EventSessionTracker.class) {
            session = SESSIONS.get(sessionId);
            if (session == null || session.finished) {
                return;
            }
            session.finished = true;
            try {
                event.put("session", session.name).put("uid", session.uid).put("inTime", inTime);
                JSONObject steps = new JSONObject();
                for (Map.Entry<String, Object[]> e : session.ended.entrySet()) {
                    steps.put(e.getKey(), new JSONObject().put("took", e.getValue()[0]).put("success", e.getValue()[1]));
                    result &= (Boolean) e.getValue()[1];
                }
                event.put("steps", steps);
            } catch (JSONException e) {
                // values are plain
            }
        }
        // Runs outside the lock, on the main thread for a time-out or on endStep's caller thread
        // otherwise.
        LogEventManager.send(LogEventConfig.simpleUrl, LogEventManager.stamp("actionSession", event));
        if (session.callback != null) {
            session.callback.onSessionEnd(result);
        }
    }
}
