package com.elveza.android.util;

import com.elveza.android.util.LogHelper.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long pages stay open: a page is tracked from startTracking to stopTracking, and
 * its time is logged under its name.
 */
public class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    private final Map<Object, String> names = new HashMap<>();
    private final Map<Object, Long> starts = new HashMap<>();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    /**
     * @param level how deep the page is in the app, logged with it
     */
    public synchronized void startTracking(String name, Object page, int level) {
        names.put(page, name + "#" + level);
        starts.put(page, System.currentTimeMillis());
    }

    public synchronized void stopTracking(Object page) {
        Long start = starts.remove(page);
        String name = names.remove(page);
        if (start != null) {
            LogUtil.debug("PageTracker", name + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
