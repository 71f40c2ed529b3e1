/*
 * Lays out a header above one content child and moves both by the pull offset kept in a
 * PtrIndicator. Touches drive the offset, and so does a Scroller-based stepper run on the main
 * thread. Status goes from INIT to PREPARE on the first move away from 0. It goes to LOADING on a
 * release past the refresh offset or on autoRefresh, to COMPLETE on refreshComplete, and back to
 * INIT once the offset is 0 again. Header callbacks hear of each transition and each position
 * change. The refresh handler decides whether a pull may start and is told when loading begins.
 */
package com.elveza.android.ui.ptrlayout.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.elveza.android.ui.ptrlayout.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull to refresh: a header above one content view. Pulling the content down shows the header;
 * a release past the header's height starts the refresh, {@link #refreshComplete()} ends it.
 */
public class PtrFrameLayout extends ViewGroup {

    public static boolean DEBUG = false;

    /**
     * Transitions made below: INIT to PREPARE, PREPARE to LOADING, LOADING to COMPLETE, and
     * PREPARE or COMPLETE back to INIT. A short pull therefore returns to INIT without loading.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    protected View contentView;
    private View headerView;
    /**
     * Header callbacks in registration order, each added once.
     */
    private final List<PtrHeaderView> uiHandlers = new ArrayList<>();
    private PtrRefreshHandler refreshHandler;
    private final PtrIndicator indicator = new PtrIndicator();
    private byte status = PTR_STATUS_INIT;
    /**
     * When true, a release while loading parks the header at the keep offset instead of scrolling
     * it away.
     */
    private boolean keepHeaderWhenRefresh = true;
    /**
     * When true, only the header moves and the content stays at the top.
     */
    private boolean pinContent;
    private boolean pullRefreshEnabled = true;
    private boolean disableWhenHorizontalMove;
    private boolean disallowInterceptTouchEvent;
    private boolean horizontalMoving;
    /**
     * Negative means the measured header height; see getOffsetToKeepHeaderWhileLoading.
     */
    private int offsetToKeepHeaderWhileLoading = -1;
    /**
     * Milliseconds the header stays shown after refreshComplete before it scrolls up.
     */
    private int durationToKeepHeaderAfterRefreshComplete = 300;
    private final int touchSlop;
    private final ScrollStep scrollStep;
    /**
     * Main-thread handler that runs the scroll steps, the posted autoRefresh scroll and the
     * delayed scroll after completion.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollStep = new ScrollStep(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The last child that is not the header becomes the content, so with several other
        // children only the last one moves with the pull.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                contentView = getChildAt(i);
            }
        }
    }

    public void setHeaderView(View header) {
        if (headerView != null && header != headerView) {
            removeView(headerView);
        }
        headerView = header;
        // A header without params gets full width and wrap-content height, because measure and
        // layout treat every child's params as MarginLayoutParams.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Index 0 places the header first in drawing order, under the content.
        addView(header, 0);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void addHeaderCallback(PtrHeaderView handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void addPtrUIHandler(PtrHeaderView handler) {
        addHeaderCallback(handler);
    }

    public void setRefreshHandler(PtrRefreshHandler handler) {
        refreshHandler = handler;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        // The layout sizes itself to the content plus margins and padding. The header adds no
        // height because it sits above the top edge until pulled.
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            width = contentView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = contentView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        if (headerView != null) {
            // The measured header height is given to the indicator, and getHeaderHeight reads it
            // back as the default keep offset.
            indicator.setHeaderHeight(headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are placed from the current offset, so a relayout keeps them where movePos
        // left them. For example, with a 120 px header, offset 50 and no margins or padding, the
        // header spans -70..50 and the content starts at 50.
        int offset = indicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int bottom = top + offset - lp.bottomMargin;
            headerView.layout(left + lp.leftMargin, bottom - headerView.getMeasuredHeight(),
                    left + lp.leftMargin + headerView.getMeasuredWidth(), bottom);
        }
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int contentTop = top + lp.topMargin + (pinContent ? 0 : offset);
            contentView.layout(left + lp.leftMargin, contentTop,
                    left + lp.leftMargin + contentView.getMeasuredWidth(), contentTop + contentView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only margin params are accepted, since measuring and layout cast each child's params to
        // MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Without a header or content, or with pulling turned off, touches pass straight through
        // and nothing moves.
        if (!isEnabled() || !pullRefreshEnabled || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN records the start point and stops any running scroll so the finger takes
                // over. The children still see the down, and returning true keeps the MOVE events
                // coming here even if no child takes it.
                indicator.onPressDown(e.getX(), e.getY());
                scrollStep.stop();
                horizontalMoving = false;
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                indicator.onRelease();
                // Only a release with the header away from its start settles it. If the indicator
                // reports movement since the press, the children get a CANCEL instead of the UP,
                // so a pull does not also click a row.
                if (indicator.hasLeftStartPosition()) {
                    onRelease();
                    if (indicator.hasMovedAfterPressedDown()) {
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        return true;
                    }
                }
                return super.dispatchTouchEvent(e);
            case MotionEvent.ACTION_MOVE:
                indicator.onMove(e.getX(), e.getY());
                float offsetX = indicator.getOffsetX();
                float offsetY = indicator.getOffsetY();
                // The horizontal lock is decided at most once per gesture, and only before the
                // header has moved. It needs sideways travel past the touch slop that also exceeds
                // vertical travel. For example, 30 across and 10 down with a slop of 8 locks it,
                // and the rest of the gesture goes to the children.
                if (disableWhenHorizontalMove && !horizontalMoving && !indicator.hasLeftStartPosition()
                        && Math.abs(offsetX) > touchSlop && Math.abs(offsetX) > Math.abs(offsetY)) {
                    horizontalMoving = true;
                }
                if (horizontalMoving || disallowInterceptTouchEvent) {
                    return super.dispatchTouchEvent(e);
                }
                // A downward move with the header still at its start becomes a pull only if a
                // refresh handler exists and allows it; otherwise the children scroll as usual.
                boolean moveDown = offsetY > 0;
                if (moveDown && !indicator.hasLeftStartPosition() && (refreshHandler == null
                        || !refreshHandler.checkCanDoRefresh(this, contentView, headerView))) {
                    return super.dispatchTouchEvent(e);
                }
                // Once the header is out, both down and up moves shift it, and the children get no
                // MOVE events. An upward move with the header at its start falls through to the
                // children.
                if (moveDown || indicator.hasLeftStartPosition()) {
                    movePos(indicator.getCurrentPosY() + Math.round(offsetY));
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void movePos(int to) {
        // Positions are clamped at 0, so pushing up past the top stops there. A target equal to
        // the current position changes nothing and calls no handler.
        to = Math.max(0, to);
        int change = to - indicator.getCurrentPosY();
        if (change == 0) {
            return;
        }
        indicator.setCurrentPos(to);
        // The first move away from 0 while idle starts a pull and tells the headers to prepare.
        if (status == PTR_STATUS_INIT && to > 0) {
            status = PTR_STATUS_PREPARE;
            for (PtrHeaderView handler : uiHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        // The children are shifted by the difference instead of being relaid out; the result
        // matches what onLayout computes from the new offset.
        headerView.offsetTopAndBottom(change);
        if (!pinContent) {
            contentView.offsetTopAndBottom(change);
        }
        invalidate();
        for (PtrHeaderView handler : uiHandlers) {
            handler.onUIPositionChange(this, indicator.isUnderTouch(), status, indicator);
        }
        // Reaching 0 with no finger down ends a short pull or a completed refresh. With the finger
        // still down, the state is kept so the user can pull again.
        if (to == 0 && !indicator.isUnderTouch()) {
            tryToReset();
        }
    }

    private void tryToReset() {
        // LOADING is never reset here, so scrolling the header to 0 during a refresh leaves the
        // layout loading until refreshComplete.
        if ((status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE) && indicator.getCurrentPosY() == 0) {
            status = PTR_STATUS_INIT;
            for (PtrHeaderView handler : uiHandlers) {
                handler.onUIReset(this);
            }
        }
    }

    private void onRelease() {
        // In PREPARE, a release the indicator reports as over the refresh offset starts loading.
        // The same call then picks where the header settles: while loading with
        // keepHeaderWhenRefresh, the lower of the current position and the keep offset, otherwise
        // 0. With a 120 px keep offset, a release at 200 settles at 120 and one at 80 stays at 80.
        if (status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            startLoading();
        }
        if (status == PTR_STATUS_LOADING && keepHeaderWhenRefresh) {
            scrollStep.to(Math.min(indicator.getCurrentPosY(), getOffsetToKeepHeaderWhileLoading()));
        } else {
            scrollStep.to(0);
        }
    }

    private void startLoading() {
        // Status changes before the callbacks run, so a handler that calls refreshComplete from
        // onRefreshBegin is accepted.
        status = PTR_STATUS_LOADING;
        for (PtrHeaderView handler : uiHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (refreshHandler != null) {
            refreshHandler.onRefreshBegin(this);
        }
    }

    /** Shows the header and starts the refresh as if the user had pulled. */
    public void autoRefresh() {
        // Ignored unless idle, so a call during a pull or a refresh does nothing.
        if (status != PTR_STATUS_INIT) {
            return;
        }
        status = PTR_STATUS_PREPARE;
        for (PtrHeaderView handler : uiHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        startLoading();
        // The scroll is posted to the main thread rather than run now. The status check skips it
        // if the refresh has already ended by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == PTR_STATUS_LOADING && headerView != null && contentView != null) {
                    scrollStep.to(keepHeaderWhenRefresh ? getOffsetToKeepHeaderWhileLoading() : 0);
                }
            }
        });
    }

    /** Ends the refresh: the header stays for a moment, then goes back up. */
    public void refreshComplete() {
        // Only a running refresh can complete; calls in any other state are ignored.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        for (PtrHeaderView handler : uiHandlers) {
            handler.onUIRefreshComplete(this, indicator.isUnderTouch());
        }
        // With the header already at 0 there is nothing to scroll, so the layout goes back to idle
        // at once.
        if (indicator.getCurrentPosY() == 0) {
            tryToReset();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the finger is down when the delay ends, the header stays; the release then
                // scrolls it to 0 because the status is no longer LOADING.
                if (!indicator.isUnderTouch() && headerView != null) {
                    scrollStep.to(0);
                }
            }
        }, durationToKeepHeaderAfterRefreshComplete);
    }

    /**
     * These methods all end the refresh through refreshComplete, and their boolean arguments are
     * ignored.
     */
    public void finishRefresh() {
        refreshComplete();
    }

    public void finishRefresh(boolean success) {
        refreshComplete();
    }

    public void finishRefreshWithResult(boolean success) {
        refreshComplete();
    }

    public void onRefreshComplete(boolean success) {
        refreshComplete();
    }

    public void onRefreshSuccess() {
        refreshComplete();
    }

    public void finishLoadMore() {
        refreshComplete();
    }

    public void cancelRefresh() {
        refreshComplete();
    }

    /**
     * Both this and setRefreshing(true) start through autoRefresh, so they only act when idle.
     */
    public void startRefresh(boolean animate) {
        autoRefresh();
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            autoRefresh();
        } else {
            refreshComplete();
        }
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    /**
     * True in every state except LOADING, including during a pull.
     */
    public boolean isRefreshFinished() {
        return !isRefreshing();
    }

    public boolean isRefreshCompleted() {
        return !isRefreshing();
    }

    /** No pull or refresh is going on, so a load more may start. */
    public boolean isLoadMoreReady() {
        // Needs idle status and the header fully hidden, so a pull, a refresh or a completing
        // header blocks load more.
        return status == PTR_STATUS_INIT && indicator.getCurrentPosY() == 0;
    }

    public byte getStatus() {
        return status;
    }

    public int getHeaderHeight() {
        return indicator.getHeaderHeight();
    }

    public int getOffsetToKeepHeaderWhileLoading() {
        // With the field at -1 and a 120 px header, the keep offset is 120; after
        // setOffsetToKeepHeaderWhileLoading(80), it is 80.
        return offsetToKeepHeaderWhileLoading < 0 ? getHeaderHeight() : offsetToKeepHeaderWhileLoading;
    }

    public void setOffsetToKeepHeaderWhileLoading(int offset) {
        offsetToKeepHeaderWhileLoading = offset;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void setDurationToKeepheaderAfterRefreshComplete(int duration) {
        durationToKeepHeaderAfterRefreshComplete = duration;
    }

    public void setPinContent(boolean pinContent) {
        this.pinContent = pinContent;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    public void setDisallowInterceptTouchEvent(boolean disallow) {
        // When set, MOVE events pass to the children untouched, though DOWN and UP are still
        // tracked.
        disallowInterceptTouchEvent = disallow;
    }

    /** Moves the header to a position, a little at a time. */
    private class ScrollStep implements Runnable {
        private final Scroller scroller;

        ScrollStep(Context context) {
            scroller = new Scroller(context);
        }

        /**
         * Starting a scroll cancels the previous one. A request for the current position does no
         * animation, but at 0 it still tries the reset, so a release right at the top returns to
         * idle.
         */
        void to(int target) {
            stop();
            int from = indicator.getCurrentPosY();
            if (from == target) {
                if (target == 0) {
                    tryToReset();
                }
                return;
            }
            // Animates over 200 ms from the current offset to the target, one step per run.
            scroller.startScroll(0, from, 0, target - from, 200);
            handler.post(this);
        }

        void stop() {
            handler.removeCallbacks(this);
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Each step moves to the scroller's current Y, or its final Y once it is done, and
            // reposts after 16 ms. movePos does the reset when the last step lands on 0 with no
            // finger down.
            boolean more = scroller.computeScrollOffset();
            movePos(more ? scroller.getCurrY() : scroller.getFinalY());
            if (more) {
                handler.postDelayed(this, 16);
            }
        }
    }
}
