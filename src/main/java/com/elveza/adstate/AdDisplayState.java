package com.elveza.adstate;

import java.util.HashMap;
import java.util.Map;

/**
 * Which ad positions show (true) or were closed by the user (false). A page keeps a snapshot and
 * asks for its ads again when the state has changed since.
 */
public final class AdDisplayState {

    private static final Map<String, Boolean> states = new HashMap<>();

    private AdDisplayState() {
    }

    public static synchronized void set(String position, boolean shown) {
        states.put(position, shown);
    }

    public static synchronized Map<String, Boolean> snapshot() {
        return new HashMap<>(states);
    }

    public static synchronized boolean hasChanged(Map<String, Boolean> snapshot) {
        return !states.equals(snapshot);
    }
}
