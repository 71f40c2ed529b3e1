package com.elveza.android.logevent;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times how long a screen is shown: from resume (or being shown) to pause (or being hidden); each
 * visit is reported to the detail URL and then the listener is told.
 */
public class PageEventTracker {

    /** Told after a visit has been reported. */
    public interface OnSendListener {
        void onSend();
    }

    private final Object page;
    private final OnSendListener listener;
    private long resumedAt = -1;
    /** Set when the user leaves the app from this page; its last visit is then logged as the exit. */
    public boolean isExiting;

    public PageEventTracker(Object page, OnSendListener listener) {
        this.page = page;
        this.listener = listener;
    }

    public void onResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void onPause() {
        if (resumedAt < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - resumedAt;
        resumedAt = -1;
        JSONObject event = new JSONObject();
        try {
            event.put("page", page.getClass().getName()).put("duration", duration).put("uid", LogEventManager.getUserId())
                    .put("exit", isExiting);
        } catch (JSONException e) {
            // values are plain
        }
        LogEventManager.send(LogEventConfig.detailUrl, LogEventManager.stamp("page", event));
        if (listener != null) {
            listener.onSend();
        }
    }

    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    /** Whether a visit is being timed. */
    public boolean isVisible() {
        return resumedAt >= 0;
    }
}
