package com.elveza.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The soft keyboard's height, so that a face panel can take its place: measured from the
 * activity's visible frame while the keyboard shows, and kept for the next screen.
 */
public final class KeyboardUtil {

    private static final String KEY = "keyboard_height";
    /** Less than this is the navigation bar, not a keyboard. */
    private static final int MIN_HEIGHT = 100;

    private KeyboardUtil() {
    }

    public static int getKeyboardHeight(Context context) {
        return PrefsUtil.getInt(KEY, 0);
    }

    public static void saveKeyboardHeight(Context context, int height) {
        PrefsUtil.putInt(KEY, height);
    }

    /** Sends the handler the keyboard's height (as the message's what) each time it shows. */
    public static void registerKeyboardListener(Activity activity, final Handler handler) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight() - visible.bottom;
                if (height > MIN_HEIGHT) {
                    handler.sendEmptyMessage(height);
                }
            }
        });
    }

    public static void listenKeyboardHeight(Activity activity, Handler handler) {
        registerKeyboardListener(activity, handler);
    }

    public static void registerKeyboardHeightListener(Activity activity, Handler handler) {
        registerKeyboardListener(activity, handler);
    }

    public static void setKeyboardHeightListener(Activity activity, Handler handler) {
        registerKeyboardListener(activity, handler);
    }
}
