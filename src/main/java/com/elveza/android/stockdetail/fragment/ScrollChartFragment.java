package com.elveza.android.stockdetail.fragment;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;

import com.elveza.android.chart.ChartFragment;
import com.elveza.android.chart.ChartView;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;

/**
 * A chart of rows taller than its view, scrolled by the finger: a drag that goes more up or down
 * than sideways scrolls it (scrollOffset, 0 at the top and negative further down), and a fling
 * runs on in an animation that slows down and stops at the ends.
 */
public abstract class ScrollChartFragment extends ChartFragment {

    public enum State {
        IDLE, SCROLLING
    }

    protected ChartView chartView;
    protected final Paint paint = new Paint();
    protected float textSize = DensityUtil.dp2px(12.0F);
    protected int rowHeight;
    protected int contentHeight;
    protected double scrollOffset;
    protected float lastX;
    protected float lastY;
    protected float velocityY;
    protected VelocityTracker velocityTracker;
    protected ValueAnimator scrollAnimator;
    protected boolean stopAnimation;
    protected boolean refreshPending;
    protected State scrollState = State.IDLE;

    public ScrollChartFragment() {
        chartView = new ChartView(AppContext.getContext());
    }

    /** Makes the scroll animation; subclasses listen to its values. */
    protected void initChartView() {
        scrollAnimator = new ValueAnimator();
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
    }

    /** A drag of (dx, dy) scrolls once it goes more up or down than sideways. */
    protected void updateScrollState(float dx, float dy) {
        if (scrollState == State.IDLE && Math.abs(dy) > Math.abs(dx) && dy != 0) {
            scrollState = State.SCROLLING;
        }
    }

    /**
     * Runs the fling on from the finger's speed (pixels a millisecond), for 300 ms, kept between
     * the top and the end of the content; the redraws come from the animator's listeners.
     */
    protected void startScrollAnimation(int contentHeight) {
        scrollState = State.IDLE;
        int min = Math.min(0, chartView.getHeight() - contentHeight);
        int target = (int) Math.max(min, Math.min(0, scrollOffset + velocityY * 300 / 2));
        scrollAnimator.setIntValues((int) scrollOffset, target);
        scrollAnimator.setDuration(300);
        scrollAnimator.start();
    }

    @Override
    protected void onReset() {
        scrollOffset = 0;
        scrollState = State.IDLE;
        refreshPending = false;
        chartView.clear();
    }
}
