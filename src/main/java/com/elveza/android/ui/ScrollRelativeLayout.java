package com.elveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Holds a scrolled chart inside a scrolling page: a drag belongs to the chart, except a downward
 * drag while the chart is at its top, which goes to the page.
 */
public class ScrollRelativeLayout extends RelativeLayout {

    /** Tells whether the chart is scrolled to its top. */
    public interface ScrollChartListener {
        boolean isScrolledToTop();
    }

    private ScrollChartListener listener;
    private float lastY;

    public ScrollRelativeLayout(Context context) {
        super(context);
    }

    public ScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChartViewListener(ScrollChartListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean down = event.getY() > lastY;
                getParent().requestDisallowInterceptTouchEvent(!(down && listener != null && listener.isScrolledToTop()));
                lastY = event.getY();
                break;
            default:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
