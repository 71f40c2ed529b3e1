/*
 * Scroll view that tells a listener when scrolling has come to rest after the finger lifts. On
 * lift it records scrollY and posts a check every 100 ms on the main looper. Each check compares
 * the current scrollY with the last one: if they are equal it notifies once and stops, and
 * otherwise it records the new value and reschedules. A new touch-down cancels any pending check,
 * so only the final lift of a gesture can produce the callback. Detaching from the window also
 * cancels it.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elveza.android.util.AppContext;

/**
 * 抬起手指后定时比较滚动位置，以检测滚动结束
 */

public class ResponsiveScrollView extends NestedScrollView {

    private EndScrollListener endScrollListener;

    /**
     * Poll interval in milliseconds between scroll-position checks.
     */
    private final int scrollDelay = 100;

    private int lastScrollY = 0;
    /**
     * Bound to the main looper from AppContext, so checks run on the UI thread and can read scroll
     * state directly.
     */
    private Handler handler = new Handler(AppContext.getContext().getMainLooper());

    private final Runnable scrollCheckTask = new Runnable() {

        @Override
        public void run() {
            // A hidden view stops polling without notifying the listener.
            if (!ResponsiveScrollView.this.isShown()) {
                handler.removeCallbacks(this);
            } else {
                int currentScrollY = ResponsiveScrollView.this.getScrollY();
                if (currentScrollY == lastScrollY) {
                    // No repost here, so the polling chain ends after exactly one notification.
                    if (endScrollListener != null) {
                        endScrollListener.onScrollEnd();
                    }
                } else {
                    lastScrollY = currentScrollY;
                    handler.postDelayed(this, scrollDelay);
                }
            }
        }
    };


    public ResponsiveScrollView(Context context) {
        super(context);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(scrollCheckTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(scrollCheckTask);
                break;
            case MotionEvent.ACTION_UP:
                // Baseline for the first comparison. If nothing moves within 100 ms of the lift,
                // the listener fires on the first check.
                lastScrollY = getScrollY();
                handler.postDelayed(scrollCheckTask, scrollDelay);
                break;

        }
        return super.onTouchEvent(ev);
    }

    public void setOnEndScrollListener(final EndScrollListener listener) {
        this.endScrollListener = listener;
    }

    public interface EndScrollListener {
        void onScrollEnd();
    }

}
