package com.elveza.android.berlin.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's starts ("UseCount", reset at sign-out) and keeps the time of the last one.
 */
public final class StartupManager {

    private StartupManager() {
    }

    public static void init(Application application) {
        SharedPreferences prefs = application.getSharedPreferences("eastmoney", Context.MODE_PRIVATE);
        prefs.edit().putInt("UseCount", prefs.getInt("UseCount", 0) + 1)
                .putLong("lastStartTime", System.currentTimeMillis()).apply();
    }

    public static int getUseCount(Context context) {
        return context.getSharedPreferences("eastmoney", Context.MODE_PRIVATE).getInt("UseCount", 0);
    }
}
