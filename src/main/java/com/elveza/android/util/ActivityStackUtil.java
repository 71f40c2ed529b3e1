package com.elveza.android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The app's task stack as the system reports it.
 */
public final class ActivityStackUtil {

    private ActivityStackUtil() {
    }

    private static ActivityManager.RunningTaskInfo topTask() {
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    /** The class name of the activity on top of the app's task, or null. */
    public static String getTopActivityName() {
        ActivityManager.RunningTaskInfo task = topTask();
        return task == null || task.topActivity == null ? null : task.topActivity.getClassName();
    }

    /** Whether the app's task holds only one activity. */
    public static boolean isLastActivity() {
        ActivityManager.RunningTaskInfo task = topTask();
        return task != null && task.numActivities == 1;
    }
}
