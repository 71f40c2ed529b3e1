/*
 * Finds this app's process by package name in the system's running-process list and checks whether
 * its importance is foreground.
 */
package com.elveza.android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Whether the app is in front of the user. */
public final class AppStateUtil {

    private AppStateUtil() {
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly as the package counts, so one such as "pkg:remote"
                // is passed over; the first match decides.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also false when the system gives no list or the process is not in it.
        return false;
    }
}
