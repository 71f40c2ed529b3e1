/*
 * A process-wide singleton that appends each tracked key to an in-memory list and logs it. Reads
 * return a snapshot copy of that list.
 */
package com.elveza.emlive.common.stat;

import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Counts the live screens' statistics events (taps by their event keys) for this run.
 */
public final class StatTracker {

    private static final StatTracker INSTANCE = new StatTracker();
    private final List<String> events = new ArrayList<>();

    private StatTracker() {
    }

    public static StatTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with getEvents, so an append and a snapshot cannot interleave.
     * Duplicates are kept, so a key tracked twice counts twice.
     */
    public synchronized void track(String key) {
        events.add(key);
        Logger.debug("StatTracker", key);
    }

    public void onEvent(String key) {
        track(key);
    }

    /**
     * The copy is made under the lock, so later track calls do not change the returned list.
     */
    public synchronized List<String> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
