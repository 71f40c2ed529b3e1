/*
 * Four getters return the same stored context, and each gives null until init has run. init keeps
 * the application context, so an activity passed to it is not held by the static field.
 */
package com.elveza.android.util;

import android.content.Context;

/**
 * Holds the application context, set once by the Application at start.
 */
public final class AppContext {

    private static Context sContext;

    private AppContext() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context get() {
        return sContext;
    }

    public static Context getInstance() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }
}
