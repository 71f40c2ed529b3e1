package com.elveza.live.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.elveza.android.util.AppContext;

/**
 * Short messages of the live screens.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void show(int messageRes) {
        show(AppContext.getContext().getString(messageRes));
    }

    /** Shows the message for the duration (Toast's LENGTH_SHORT 0, LENGTH_LONG 1; 2 and more long). */
    public static void show(String message, int duration) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(AppContext.getContext(), message,
                    duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    public static void showNetworkError() {
        show("网络异常，请稍后再试");
    }

    public static void showDefault() {
        show("操作失败，请稍后再试");
    }
}
