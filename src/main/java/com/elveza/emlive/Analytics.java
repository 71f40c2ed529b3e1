package com.elveza.emlive;

import com.elveza.emlive.common.stat.StatTracker;

/**
 * The live pages' click statistics of the app's event keys (zx.zb.*), counted with the rest.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void onEvent(String key) {
        StatTracker.getInstance().track(key);
    }

    public static void trackEvent(String key) {
        StatTracker.getInstance().track(key);
    }
}
