/*
 * Reads the system's current memory figures through ActivityManager.
 */
package com.elveza.android.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory state.
 */
public final class MemoryUtil {

    private MemoryUtil() {
    }

    public static ActivityManager.MemoryInfo getAvailableMemoryInfo(Context context) {
        // Each call fills a fresh MemoryInfo, so the result is a snapshot taken at that moment.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static boolean isLowMemory(Context context) {
        // lowMemory is the system's own flag, not derived here from the byte counts.
        return getAvailableMemoryInfo(context).lowMemory;
    }
}
