/*
 * Keeps the horizontal scroll of every table row in a RecyclerView in step. An item touch listener
 * watches gestures. Once a move is mainly horizontal beyond the touch slop and the first row's
 * container can scroll that way, it claims the gesture and stops the parent from intercepting.
 * Further moves shift the shared scrollX by raw-X deltas, and a release faster than the minimum
 * fling velocity starts an OverScroller fling stepped by flingRunnable. applyScroll clamps scrollX
 * to 0..maxScrollX and scrolls every attached row whose view holder implements
 * ItemContainerProvider; rows attached later take the same offset. attachToRecyclerView must run
 * before touches arrive, since it creates the scroller and reads the touch thresholds.
 */
package com.elveza.android.stockpick.table;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.elveza.android.stockpick.ui.TableItemContainer;
import com.elveza.android.util.AppContext;

/**
 * 用于支持RecyclerView中表格行的水平同步滑动的工具类
 */
public class TableScrollHelper implements RecyclerView.OnChildAttachStateChangeListener {
    /**
     * Marks that no pointer is being tracked.
     */
    private final int inactiveValue = -1;
    private RecyclerView recyclerView;
    private ScrollListener scrollListener;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private float downX;
    private float downY;
    private float lastRawX;
    /**
     * Pointer whose X velocity is read on release; reset to inactiveValue on up or cancel.
     */
    private int activePointerId = inactiveValue;
    /**
     * Set once a gesture turns vertical beyond the slop; it blocks a horizontal claim until the
     * next down event.
     */
    private boolean isVerticalDrag;

    /**
     * Shared horizontal offset of all rows, in pixels, clamped in applyScroll.
     */
    private float scrollX = 0.0f;
    /**
     * Recomputed in canScrollHorizontally from the first row as content width minus visible width,
     * e.g. 900 - 360 = 540. It stays 0 until the first horizontal check.
     */
    private int maxScrollX;

    private ViewGroup parentView;
    private VelocityTracker velocityTracker;

    private OverScroller scroller;
    private Handler handler = new Handler(AppContext.getContext().getMainLooper());

    private final RecyclerView.OnItemTouchListener touchListener;

    public TableScrollHelper() {
        touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int actionMasked = MotionEventCompat.getActionMasked(e);

                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        isVerticalDrag = false;
                        if (parentView != null) {
                            // Each new gesture lets the parent intercept again until a horizontal
                            // drag is claimed.
                            parentView.requestDisallowInterceptTouchEvent(false);
                        }
                        obtainVelocityTracker();
                        activePointerId = e.getPointerId(0);
                        downX = e.getX();
                        lastRawX = e.getRawX();
                        downY = e.getY();
                        // Touching down stops a running fling and drops its pending step.
                        if (!scroller.isFinished()) {
                            scroller.forceFinished(true);
                        }
                        rv.removeCallbacks(flingRunnable);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int index = e.findPointerIndex(activePointerId);
                        if (index >= 0) {
                            float x = e.getX(index);
                            float y = e.getY(index);
                            float dx = x - downX;
                            float dy = y - downY;
                            float absDx = Math.abs(dx);
                            float absDy = Math.abs(dy);

                            // dx is positive when the finger moves right, which scrolls content
                            // toward the start, hence the negated direction. Example: dx = -30, dy
                            // = 5, slop 16 checks direction 30, i.e. toward the end.
                            if (absDx > absDy && absDx > touchSlop) {
                                if (isVerticalDrag || !canScrollHorizontally(-(int) dx)) {
                                    break;
                                }
                                activePointerId = e.getPointerId(0);
                                velocityTracker.addMovement(e);
                                if (parentView != null) {
                                    parentView.requestDisallowInterceptTouchEvent(true);
                                }
                                // Returning true sends the rest of the gesture to onTouchEvent
                                // below.
                                return true;
                            } else if (absDx < absDy && absDy > touchSlop) {
                                isVerticalDrag = true;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        activePointerId = inactiveValue;
                        releaseVelocityTracker();
                        break;

                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every event is fed to the tracker so release velocity covers the whole claimed
                // drag.
                velocityTracker.addMovement(e);

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Units of 1000 give pixels per second, capped at the system maximum.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocityX = velocityTracker.getXVelocity(activePointerId);
                        if (Math.abs(velocityX) > minFlingVelocity) {
                            // Velocity is negated because a leftward swipe increases scrollX.
                            // Example: -2000 px/s flings forward at 2000, bounded to
                            // 0..maxScrollX.
                            scroller.fling((int) scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                            TableScrollHelper.this.recyclerView.post(flingRunnable);
                        }
                        activePointerId = inactiveValue;
                        releaseVelocityTracker();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int currentRawX = (int) e.getRawX();
                        // Raw screen coordinates keep the delta independent of the row under the
                        // finger. Example: lastRawX 500 and current 480 add 20 to scrollX.
                        scrollX += (lastRawX - currentRawX);
                        applyScroll();
                        lastRawX = currentRawX;
                        break;
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        flingRunnable = new Runnable() {
            @Override
            public void run() {
                // One fling step: take the scroller position, apply it, and post again until the
                // scroller finishes.
                if (scroller.computeScrollOffset()) {
                    scrollX = scroller.getCurrX();
                    applyScroll();
                    recyclerView.post(this);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        };
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public interface ScrollListener {
        void onScroll(int scrollOffset);
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Newly attached or recycled rows take the current offset, so they line up with the rest.
        scrollItem(view, (int) scrollX);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }

    public TableScrollHelper(ScrollListener scrollListener) {
        this();
        this.scrollListener = scrollListener;
    }

    public interface ItemContainerProvider {
        TableItemContainer getContainer();
    }

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // Re-attaching the same view does nothing. Otherwise listeners move from the old view to
        // the new one, and a fresh scroller is created for the new context.
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            unregisterListeners();
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            registerListeners();
            scroller = new OverScroller(this.recyclerView.getContext());
        }
    }

    private void registerListeners() {
        recyclerView.addOnItemTouchListener(touchListener);
        recyclerView.addOnChildAttachStateChangeListener(this);

        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    private void unregisterListeners() {
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.removeOnChildAttachStateChangeListener(this);
    }

    private boolean canScrollHorizontally(int direction) {
        // Only the first attached child is consulted. With no children, or a holder that is not an
        // ItemContainerProvider, the answer is false and no horizontal drag is claimed. It also
        // refreshes maxScrollX as a side effect.
        if (recyclerView.getChildCount() <= 0) {
            return false;
        } else {
            View childView = recyclerView.getChildAt(0);
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childView);
            if (childViewHolder instanceof ItemContainerProvider) {
                TableItemContainer itemContainer = ((ItemContainerProvider) childViewHolder).getContainer();
                this.maxScrollX = itemContainer.getContentWidth() - itemContainer.getWidth();
                return itemContainer.canScrollHorizontally(direction);
            }
        }

        return false;
    }

    private void applyScroll() {
        // Clamping example: with maxScrollX 540, 600 becomes 540 and -10 becomes 0. The listener
        // and rows receive the value truncated to an int.
        if (scrollX < 0.0f) {
            scrollX = 0.0f;
        } else if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
        }

        int scrollFloorX = (int) scrollX;
        if (scrollListener != null) {
            scrollListener.onScroll(scrollFloorX);
        }

        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            scrollItem(recyclerView.getChildAt(i), scrollFloorX);
        }
    }

    /**
     * scrollTo sets an absolute offset, so repeated calls with the same value leave the row
     * unchanged. Holders without a container are skipped.
     */
    private void scrollItem(View child, int dx) {
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
        if (viewHolder instanceof ItemContainerProvider) {
            ((ItemContainerProvider) viewHolder).getContainer().scrollTo(dx, 0);
        }
    }

    private Runnable flingRunnable;

    private void obtainVelocityTracker() {
        // A tracker left over from an interrupted gesture is recycled before a new one is
        // obtained.
        if (velocityTracker != null)
            velocityTracker.recycle();
        velocityTracker = VelocityTracker.obtain();
    }

    private void releaseVelocityTracker() {
        // The field is cleared after recycling so a recycled tracker is never used again.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
