package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.widget.Toast;

/** Tells the user why following or unfollowing a theme failed, by the service's result code. */
public final class ThemeErrorNotifier {

    /** The user follows as many themes as may be followed. */
    public static final int FULL = 1;

    private ThemeErrorNotifier() {
    }

    public static void showError(Context context, int result, boolean follow) {
        String message = result == FULL ? "关注的主题已达上限" : follow ? "关注失败" : "取消关注失败";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showFocusError(Context context, int result, boolean follow) {
        showError(context, result, follow);
    }
}
