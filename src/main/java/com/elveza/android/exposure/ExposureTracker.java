package com.elveza.android.exposure;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.elveza.android.util.log.Logger;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records how long pages and screens are shown (their exposure): tracking starts when a page's
 * view or a screen is shown and stops when it is hidden, and each period is written to the log
 * with the page's class.
 */
public class ExposureTracker {
    private static final String TAG = "ExposureTracker";
    private static final ExposureTracker instance = new ExposureTracker();

    private final Map<Object, Long> shown = new WeakHashMap<Object, Long>();
    private final Map<Object, Boolean> registered = new WeakHashMap<Object, Boolean>();

    public static ExposureTracker getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return true;
    }

    public synchronized void register(Activity activity) {
        registered.put(activity, Boolean.TRUE);
        start(activity);
    }

    public synchronized void unregister(Activity activity) {
        stop(activity);
        registered.remove(activity);
    }

    public void onActivityResume(Activity activity) {
        start(activity);
    }

    public void onActivityPause(Activity activity) {
        stop(activity);
    }

    public void startTracking(View view) {
        start(view);
    }

    public void stopTracking(View view) {
        stop(view);
    }

    public void addExposure(View view) {
        stop(view);
    }

    public void removeExposure(View view) {
        synchronized (this) {
            shown.remove(view);
        }
    }

    /** Shown since when, or null when not shown. */
    public synchronized Long shownSince(Object page) {
        return page == null ? null : shown.get(page);
    }

    private synchronized void start(Object page) {
        if (page != null && !shown.containsKey(page)) {
            shown.put(page, SystemClock.elapsedRealtime());
        }
    }

    private synchronized void stop(Object page) {
        Long since = page == null ? null : shown.remove(page);
        if (since != null) {
            String name = page instanceof View && ((View) page).getContext() != null
                    ? ((View) page).getContext().getClass().getSimpleName() : page.getClass().getSimpleName();
            Logger.d(TAG, name + " shown " + (SystemClock.elapsedRealtime() - since) + " ms");
        }
    }
}
