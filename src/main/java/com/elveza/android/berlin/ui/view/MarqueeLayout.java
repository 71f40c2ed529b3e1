/*
 * Shows adapter items as full-size pages along one axis and scrolls through them in an endless
 * loop. The loop is driven by a Scroller whose target is moved forward by runnables posted on a
 * main-thread Handler. With at least two items, bindAdapter adds one copy of an end item, so the
 * scroll can reach that copy and then jump, without animation, to the real page with the same
 * content. onLayout sets the page size, computeScroll applies Scroller offsets and makes the
 * wrap-around jumps, and setCurrentPosition reports each change as an adapter index through
 * mapPosition.
 */
package com.elveza.android.berlin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.elveza.android.berlin.R;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.LogUtil;

/**
 * 跑马灯的控件
 * 只支持水平和垂直的方式
 * 方向: 1 垂直向上, 2 垂直向下, 3 水平向左, 4 水平向右
 */
public class MarqueeLayout extends ViewGroup {

    private static final String TAG = MarqueeLayout.class.getSimpleName();

    /**
     * Length of one page in pixels along the scroll axis: the measured height for orientations 1
     * and 2, the measured width otherwise. It is set in each onLayout, so it is 0 until the first
     * layout.
     */
    private int pageSize;
    private Scroller scroller;
    private ItemAdapter adapter;
    /**
     * Child index of the page in view, counting the duplicated page, so it ranges from 0 to
     * pageCount - 1; mapPosition turns it into an adapter index.
     */
    private int currentPosition;
    /**
     * Equals the child count: the adapter count plus one when there are two or more items.
     */
    private int pageCount;//页数量
    /**
     * computeScroll makes the wrap-around jumps only while this is set.
     */
    private boolean autoScrolling;
    /**
     * A value of 1 selects the continuous scroll of smoothScrollRunnable; any other value selects
     * page-by-page switching with pageSwitchRunnable.
     */
    private int switchType = 0;
    private int switchTime;//切换的时间
    private int scrollTime;//滚动的时间
    private int orientation;//切换动画的方向

    private AdapterDataObserver dataSetObserver = new AdapterDataObserver();
    /**
     * Bound to the main looper, so both runnables run on the UI thread.
     */
    private Handler handler = new Handler(AppContext.getContext().getMainLooper());

    private OnItemSelectedListener onItemSelectedListener;

    /**
     * Moves one page per tick in the direction given by orientation, then reposts itself after
     * switchTime. The removeCallbacks before reposting keeps a single pending copy.
     */
    private Runnable pageSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            switch (orientation) {
                case 1:
                    //垂直而且是向上方向
                    LogUtil.log(TAG, "thread :" + Thread.currentThread().getName());
                    // Checks before incrementing. With three items pageCount is 4, so at position
                    // 3, the copy of item 0 at scroll 3 * pageSize, the view jumps back by 3 *
                    // pageSize to scroll 0. computeScroll makes the same jump when the animation
                    // ends, and this branch does it if the tick arrives first.
                    if (getCurrentPosition() >= (pageCount - 1)) {
                        //如果过页数量是-1
                        LogUtil.log(TAG, "滚动到最后一个，重置到02");
                        scrollInstantly(-getCurrentPosition() * pageSize);
                        setCurrentPosition(0);
                        LogUtil.log(TAG, "重置后位置 ：" + getCurrentPosition() + " scrollY : " + getScrollY());
                    } else {
                        setCurrentPosition(getCurrentPosition() + 1);
                        smoothScrollBy(pageSize);
                    }
                    break;
                case 2:
                    // Moving to index 0 scrolls to -pageSize, where the copy of the last item
                    // sits, and computeScroll then jumps to the real last page. The negative
                    // branch returns to the origin, which shows child 1, hence position 1.
                    setCurrentPosition(getCurrentPosition() - 1);
                    if (getCurrentPosition() < 0) {
                        setCurrentPosition(1);//因为头部放着 最后一条记录
                        scrollInstantly(-getScrollY());
                    } else {
                        smoothScrollBy(-pageSize);
                    }
                    break;
                case 3:
                    // Increments first, so only a position of pageCount or more resets here;
                    // reaching the copy at pageCount - 1 is handled by computeScroll.
                    setCurrentPosition(getCurrentPosition() + 1);
                    if (getCurrentPosition() >= pageCount) {
                        setCurrentPosition(0);
                        scrollInstantly(-getScrollX());
                    } else {
                        smoothScrollBy(pageSize);
                    }
                    break;
                case 4:
                    setCurrentPosition(getCurrentPosition() - 1);
                    if (getCurrentPosition() < 0) {
                        setCurrentPosition(1);//因为头部放着 最后一条记录
                        scrollInstantly(-getScrollX());
                    } else {
                        smoothScrollBy(-pageSize);
                    }
                    break;
                default:
                    break;
            }
            // Triggers a redraw so that computeScroll picks up the new Scroller target.
            postInvalidate();

            handler.removeCallbacks(this);
            handler.postDelayed(this, switchTime);
        }
    };

    /**
     * Continuous mode: shifts the scroll by 2 pixels about every 20 ms, roughly 100 pixels per
     * second, and reposts itself with no fixed end.
     */
    private Runnable smoothScrollRunnable = new Runnable() {
        @Override
        public void run() {
            switch (orientation){
                //垂直而且是向上方向
                case 1:
                    scrollInstantly(2);
                    // With three items of height 100, once Y reaches 300 the copy of item 0 is in
                    // view, so the scroll moves back by the current offset to the origin.
                    if(scroller.getCurrY() >= ((pageCount -1) * pageSize)) {
                        //回到起点
                        scrollInstantly(-getScrollY());
                    }
                    break;
                case 2:
                    scrollInstantly(-2);
                    // At -pageSize the copy of the last item is in view. Adding (pageCount - 1) *
                    // pageSize, which is 300 in the same example, lands on 200, where the real
                    // last item is laid out.
                    if(scroller.getCurrY() <= (-pageSize)){
                        //减数，回到最底部
                        scrollInstantly((pageCount - 1) * pageSize);
                    }
                    break;
                case 3:
                    scrollInstantly(2);
                    // Left (3) and right (4) follow the same wrap rules along X.
                    if(scroller.getCurrX() >= ((pageCount -1) * pageSize)){
                        scrollInstantly(-getScrollX());
                    }
                    break;
                case 4:
                    scrollInstantly(-2);
                    if(scroller.getCurrX() <= (-pageSize)){
                        scrollInstantly((pageCount -1) * pageSize);
                    }
                    break;
                default:
                    break;
            }
            postInvalidate();
            handler.postDelayed(this, 20);
        }
    };

    public MarqueeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化相关的数据
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // Without attributes switchTime and scrollTime keep the same defaults as the styled
        // attributes, and orientation 0 matches none of the direction cases.
        switchTime = 3000;
        scrollTime = 500;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MarqueeLayout);
            switchTime = ta.getInt(R.styleable.MarqueeLayout_marqueeSwitchTime, 3000);
            scrollTime = ta.getInt(R.styleable.MarqueeLayout_marqueeScrollTime, 500);
            orientation = ta.getInt(R.styleable.MarqueeLayout_marqueeOrientation, 1);
            switchType = ta.getInt(R.styleable.MarqueeLayout_marqueeSwitchType,0);
            ta.recycle();
        }

        // The interpolator only shapes smoothScrollBy steps; scrollInstantly uses a zero duration.
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    }


    /**
     * Sizes the layout to the largest child plus padding, at least the suggested minimum, and
     * resolveSize then fits that to the parent's constraints. With no children the wanted size is
     * 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        if (getChildCount() > 0) {
            int maxWidth = 0;
            int maxHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // checkLayoutParams and the generateLayoutParams overrides give every child
                // MarginLayoutParams, which this call and the cast in onLayout depend on.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }

            final int contentWidth = getPaddingLeft() + getPaddingRight() + maxWidth;
            final int contentHeight = getPaddingTop() + getPaddingBottom() + maxHeight;

            width = Math.max(contentWidth, getSuggestedMinimumWidth());
            height = Math.max(contentHeight, getSuggestedMinimumHeight());
        }

        final int measuredWidth = resolveSize(width, widthMeasureSpec);
        final int measuredHeight = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Places children one full measured size apart along the scroll axis, so padding does not
     * shrink the stride. On the other axis each child is offset by padding and its margin.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        int currentOffset = 0;

        if(orientation == 2 || orientation == 1) {
            int itemHeight = getMeasuredHeight();
            pageSize = itemHeight;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
                // For 2/4 the first child, the copy of the last item, is placed one page before
                // the origin, so scroll 0 shows child 1. That is why the position is set to 1 on
                // a layout pass while the scroll target is the origin.
                if(i == 0 && currentOffset == 0) {
                    //第一个 向下
                    if(orientation == 2) {
                        currentOffset = -itemHeight;
                        if (scroller.getFinalY() == 0) {
                            setCurrentPosition(1);
                        }
                    }
                }

                final int l1 = paddingLeft + mlp.leftMargin;
                // Centers the child in its page: a child 80 high on a page of 100 starts 10 pixels
                // in.
                final int t1 = currentOffset + (itemHeight - child.getMeasuredHeight()) / 2;
                final int r1 = paddingLeft + mlp.leftMargin + child.getMeasuredWidth();
                final int b1 = currentOffset + (itemHeight - child.getMeasuredHeight()) / 2 + child.getMeasuredHeight();
                child.layout(l1, t1, r1, b1);
                currentOffset += itemHeight;
            }
        } else {
            int itemWidth = getMeasuredWidth();
            pageSize = itemWidth;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
                if(i == 0 && currentOffset == 0) {
                    //第一个 向右
                    if(orientation == 4) {
                        currentOffset = -itemWidth;
                        if (scroller.getFinalX() == 0) {
                            setCurrentPosition(1);
                        }
                    }
                }
                final int l1 = currentOffset + (itemWidth - child.getMeasuredWidth()) / 2;
                final int t1 = paddingTop + mlp.topMargin;
                final int r1 = currentOffset + (itemWidth - child.getMeasuredWidth()) / 2 + child.getMeasuredWidth();
                final int b1 = paddingTop + mlp.topMargin + child.getMeasuredHeight();
                child.layout(l1, t1, r1, b1);
                currentOffset += itemWidth;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    /**
     * While the Scroller runs, its current value becomes the scroll offset on the active axis and
     * the view keeps redrawing. Once it has finished and auto scroll is on, a position on the
     * duplicated page is swapped, without animation, for the real page with the same content.
     * Nothing happens when there are no pages.
     */
    @Override
    public void computeScroll() {
        if(pageCount==0) {
           return;
        }
        if (scroller.computeScrollOffset()) {
            if(orientation == 2 || orientation == 1) {
                scrollTo(0, scroller.getCurrY());
            } else {
                scrollTo(scroller.getCurrX(), 0);
            }
            invalidate();
        } else if (autoScrolling) {
            switch (orientation) {
                case 1:
                    if (getCurrentPosition() >= (pageCount - 1)) {
                        //如果过页数量是-1
                        LogUtil.log(TAG, "滚动到最后一个，重置到01");
                        // For 1 and 3 the copy sits at the end: with three items, position 3 jumps
                        // back by 3 * pageSize to scroll 0 and position 0.
                        scrollInstantly(-getCurrentPosition() * pageSize);
                        setCurrentPosition(0);
                        LogUtil.log(TAG, "重置后位置 ：" + getCurrentPosition() + " scrollY : " + getScrollY());
                    }
                    break;
                case 2:
                    if (getCurrentPosition() <= 0) {
                        // For 2 and 4 the copy sits before the origin. With three items, from
                        // -pageSize at position 0, adding 3 * pageSize reaches 2 * pageSize, where
                        // the real last item shows, at position 3.
                        scrollInstantly((pageCount - 1) * pageSize);
                        setCurrentPosition(pageCount - 1);//因为头部放着 最后一条记录
                    }
                    break;
                case 3:
                    if (getCurrentPosition() >= (pageCount - 1)) {
                        scrollInstantly(-getCurrentPosition() * pageSize);
                        setCurrentPosition(0);
                    }
                    break;
                case 4:
                    if (getCurrentPosition() <= 0) {
                        scrollInstantly((pageCount - 1) * pageSize);
                        setCurrentPosition(pageCount-1);//因为头部放着 最后一条记录
                    }
                    break;
                default:
                    break;
            }
            invalidate();
        }
    }

    /**
     * 平滑滚动切换到下一个item
     *
     * @param delta 滚动的距离
     */
    private void smoothScrollBy(int delta) {
        if(orientation == 2 || orientation == 1) {
            scroller.startScroll(0, scroller.getFinalY(), 0, delta, scrollTime);
        } else {
            scroller.startScroll(scroller.getFinalX(), 0, delta, 0, scrollTime);
        }
    }

    /**
     * Zero-duration form of smoothScrollBy: the next computeScroll applies the whole delta at
     * once. Deltas are relative to the last target, so callers pass differences such as
     * -getScrollY().
     */
    private void scrollInstantly(int delta) {
        if(orientation == 2 || orientation == 1) {
            scroller.startScroll(0, scroller.getFinalY(), 0, delta, 0);
        } else {
            scroller.startScroll(scroller.getFinalX(), 0, delta, 0, 0);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Needs at least two children, since a single item has no duplicated page to loop through. The
     * first tick comes after 200 ms in continuous mode and after switchTime otherwise.
     */
    public void startAutoScroll() {
        //当子view数量大于1的时候，才启动滚动
        if (getChildCount() > 1) {
            autoScrolling = true;
            handler.removeCallbacks(getScrollRunnable());
            //如果是翻转的模式下，延迟时间为200毫秒
            handler.postDelayed(getScrollRunnable(), isFlipSwitch() ? 200 : switchTime);
        }
    }

    /**
     * Removes both runnables, which covers whichever mode was running. An animation already
     * started on the Scroller still finishes, but without the wrap jumps.
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(smoothScrollRunnable);
        handler.removeCallbacks(pageSwitchRunnable);
    }

    /**
     * 重置到第0页
     */
    public void reset() {
        stopAutoScroll();
        scroller.forceFinished(true);
        scroller.setFinalX(0);
        scroller.setFinalY(0);
        scrollTo(0, 0);
        setCurrentPosition(0);
    }

    /**
     * 设置当前的position，并通知监听者真实的position
     * @param position
     */
    private void setCurrentPosition(int position) {
        currentPosition = position;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(mapPosition(position));
        }
    }

    /**
     * 返回得到真实的position
     * 跑马灯轮播的时候会多加载一个view，需要求得真实的position
     *
     * @param position
     * @return
     */
    private int mapPosition(int position) {
        if (adapter != null) {
            int p = position;
            switch (getOrientation()) {
                case 1:
                case 3:
                    if (p >= adapter.getCount()) {
                        position = 0;
                    }
                    break;
                case 2:
                case 4:
                    if (p == 0) {
                        position = adapter.getCount() - 1;
                    } else {
                        position -= 1;
                    }
                    break;
                default:
                    break;
            }
        }
        return position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * A null adapter fails at the register call. Later changes reported by the adapter rebuild all
     * children through the observer.
     */
    public void setAdapter(ItemAdapter adapter) {
        adapter.registerDataSetObserver(dataSetObserver);
        bindAdapter(adapter);
    }

    /**
     * 绑定adapter
     * @param adapter
     */
    private void bindAdapter(ItemAdapter adapter) {
        this.adapter = adapter;

        // reset children
        removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            // No convertView is passed, so every rebind inflates new children.
            View child = adapter.getView(i, null, MarqueeLayout.this);
            MarqueeLayout.this.addView(child);
        }

        // 多加载一个view，主要是为了无缝切换的功能的实现
        if (adapter.getCount() > 1) {
            switch (getOrientation()) {
                case 1:
                case 3:
                    MarqueeLayout.this.addView(adapter.getView(0, null, MarqueeLayout.this), adapter.getCount());
                    break;
                case 2:
                case 4:
                    // getChildCount() equals the item count here, so this asks for the last item
                    // and inserts it as child 0.
                    MarqueeLayout.this.addView(adapter.getView(getChildCount() - 1, null, MarqueeLayout.this), 0);
                    break;
                default:
                    break;
            }
            // Three items give four pages.
            pageCount = (adapter.getCount() + 1);
        } else {
            pageCount = (adapter.getCount());
        }
        if(pageCount <= 1) {
            scroller.forceFinished(true);
            scrollTo(0,0);
        }
        // Stops the previous loop and returns to the origin; for 2 and 4 the next layout then sets
        // position 1, because the Scroller target is 0.
        reset();
        // Without window focus the loop waits for onWindowFocusChanged to start it.
        if (hasWindowFocus()) {
            startAutoScroll();
        }
    }

    /**
     * startAutoScroll removes the pending runnable first, so repeated focus gains do not stack
     * ticks.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    /**
     * 返回得到滚动的runnable
     *
     * @return
     */
    private Runnable getScrollRunnable() {
        return switchType == 1 ?
                smoothScrollRunnable : pageSwitchRunnable;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Only stores the value. Which item is duplicated and where child 0 sits are decided in
     * bindAdapter and onLayout, so the children follow a change only after the next rebind and
     * layout; mapPosition uses it at once.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Restarts a running loop so that the runnable for the new type takes over.
     */
    public void setSwitchType(int switchType) {
        this.switchType = switchType;
        if (autoScrolling) {
            stopAutoScroll();
            startAutoScroll();
        }
    }

    public boolean isFlipSwitch() {
        return switchType == 1 ;
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * 当item滑动完成的回调
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Every adapter change rebuilds the children and restarts from page 0.
     */
    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // 更新一次
            bindAdapter(adapter);
        }
    }
}
