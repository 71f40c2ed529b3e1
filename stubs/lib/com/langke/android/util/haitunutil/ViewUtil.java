/*
 * Stand-in for the langke util library (not served here): hides the soft keyboard, and tells
 * when the keyboard comes up or goes away under a scrolling page (the visible part of the window
 * shrinks by more than a quarter).
 */
package com.langke.android.util.haitunutil;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public final class ViewUtil {

    private ViewUtil() {
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    public static class ScrollController implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View view;
        private final KeyboardVisibilityListener listener;
        private boolean shown;

        public ScrollController(View view, KeyboardVisibilityListener listener) {
            this.view = view;
            this.listener = listener;
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        public boolean isKeyboardShown() {
            return shown;
        }

        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            view.getWindowVisibleDisplayFrame(visible);
            int height = view.getRootView().getHeight();
            boolean nowShown = height > 0 && height - visible.height() > height / 4;
            if (nowShown != shown) {
                shown = nowShown;
                if (shown) {
                    listener.onKeyboardShow();
                } else {
                    listener.onKeyboardHide();
                }
            }
        }
    }
}
