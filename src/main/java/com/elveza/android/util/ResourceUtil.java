/*
 * Looks up resource strings through the application context, so callers need no Context of their
 * own.
 */
package com.elveza.android.util;

/**
 * Resource look-ups through the application context.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        // args fill the string's format placeholders in order.
        return AppContext.getContext().getString(resId, args);
    }
}
