/*
 * A touch layer over a room page. It records where a touch went down and, on release, compares the
 * vertical travel with a quarter of the view's height. A swipe up moves to the next index and a
 * swipe down to the previous one, within 0..count-1, and each move is reported to the listener as
 * a pre-change and then a change. Nothing turns while interceptScroll is true, which is the
 * default.
 */
package com.elveza.emlive.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The page of a room that an upward or downward swipe (a quarter of its height) turns to the next
 * or the previous recording, unless scrolling is held.
 */
public class VerticalScrollPager extends FrameLayout {

    /**
     * Both callbacks get the new index. onRotePagePreChange is called before the index is updated
     * and onRotePageChange after.
     */
    public interface OnRotePageChangeListener {
        void onRotePageChange(int pos);

        void onRotePagePreChange(int pos);
    }

    private int index;
    private int count;
    /**
     * Starts true, so swipes turn no page until setIsInterceptScroll(false) is called.
     */
    private boolean interceptScroll = true;
    private float downY;
    private OnRotePageChangeListener listener;

    public VerticalScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartIndex(int startIndex) {
        index = startIndex;
    }

    public void setIsInterceptScroll(boolean intercept) {
        interceptScroll = intercept;
    }

    public void setCount(int pages) {
        count = pages;
    }

    public void setOnRotePageChangeListener(OnRotePageChangeListener pageListener) {
        listener = pageListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            // Returning true claims the gesture, so this view receives the later move and up
            // events.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !interceptScroll && listener != null && getHeight() > 0) {
            float dy = event.getY() - downY;
            // For a view 800 px high the threshold is 200. A travel of -250 (upward) gives index +
            // 1, +250 gives index - 1, and anything within ±200 keeps the index.
            int target = dy < -getHeight() / 4f ? index + 1 : dy > getHeight() / 4f ? index - 1 : index;
            // The bounds check stops the first page from going to -1 and the last page from going
            // past count - 1. With count 0 no page ever turns.
            if (target != index && target >= 0 && target < count) {
                listener.onRotePagePreChange(target);
                index = target;
                listener.onRotePageChange(target);
            }
        }
        return super.onTouchEvent(event);
    }
}
