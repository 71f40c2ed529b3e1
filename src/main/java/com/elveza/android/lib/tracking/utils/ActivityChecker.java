package com.elveza.android.lib.tracking.utils;

import android.content.Context;

import com.elveza.android.util.AppStateUtil;

/**
 * Whether the app is in the foreground, so that leaving a screen can be told from leaving the app.
 */
public class ActivityChecker {

    public static boolean isAppInForeground(Context context) {
        return AppStateUtil.isAppOnForeground(context);
    }
}
