/*
 * Outer vertical scroller that docks a bottom container, looked up by bottomContainerId, at the
 * top once the content above it has scrolled away. After that, the first vertical scrolling view
 * inside the container takes over. dispatchTouchEvent decides for each gesture whether events go
 * to the container, in translated coordinates, or to this NestedScrollView. It switches owner
 * mid-gesture by sending ACTION_CANCEL to one side and a synthetic ACTION_DOWN to the other.
 * onLayout keeps the container as tall as the view minus offset, and a pull-to-refresh parent,
 * when present, is told whether it may intercept.
 */
package com.elveza.android.display.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.elveza.android.display.R;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.util.DeviceInfo;

public class DsyScrollView extends NestedScrollView {
    /**
     * 如果可以滚动，外层不拦截，把事件交给内层处理
     */
    private View scrollTarget;
    private ViewGroup container;
    /**
     * Which side owns the current gesture: this view, or scrollTarget when events are routed to
     * the container.
     */
    private View touchTarget = this;

    private float downX, downY;
    private float lastY;
    /**
     * True when ACTION_DOWN landed outside scrollTarget; the whole gesture then stays with this
     * view, with no horizontal forwarding or handoff.
     */
    private boolean selfScrolling = true;
    private int touchSlop;
    /**
     * Raw Y where ownership last switched during the current gesture; -1 means no switch has
     * happened.
     */
    private float lastInterceptY = -1;
    private int bottomContainerId = R.id.screen_container;
    private EMPtrLayout ptrLayout;
    /**
     * Pixels kept free at the top. The container is docked when scrollY equals its top minus
     * offset, and its height is the view height minus offset. Example: height 1000, offset 100 and
     * container top 300 give a container 900 tall, docked at scrollY 200.
     */
    private int offset = 0;
    private Rect visibleRect = new Rect();

    public DsyScrollView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public DsyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DsyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            //资源初始化
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DsyScrollView);
            bottomContainerId = typedArray.getResourceId(R.styleable.DsyScrollView_bottomContainerId, R.id.screen_container);
            typedArray.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Searches again when the container is visible and the old target is missing, hidden, or
        // has no visible area.
        if (container.getVisibility() == VISIBLE && (scrollTarget == null || !scrollTarget.isShown() || !scrollTarget.getLocalVisibleRect(visibleRect))) {
            scrollTarget = findScrollTarget(container);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are unaffected by this view's own scrolling, so deltas
                // stay consistent while the content moves.
                downX = ev.getRawX();
                lastY = downY = ev.getRawY();
                lastInterceptY = -1;
                updateTouchTarget();
                // Until the container is docked, a gesture starts with this view even if it began
                // on scrollTarget.
                if (!isAtTop()) {
                    touchTarget = this;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getRawY();
                float dX = ev.getRawX() - downX;
                float dY = currentY - downY;
                float absDx = Math.abs(dX);
                // A mostly horizontal move past touch slop, measured from the down point, that
                // began on scrollTarget goes straight to the container.
                if (absDx > Math.abs(dY) && absDx > touchSlop && !selfScrolling) {
                    //水平滑动
                    return container.dispatchTouchEvent(transformEvent(ev));
                }
                int direction = 0;
                // Direction matches canScrollVertically: a finger moving down (Y 500 to 520) gives
                // -1, which asks whether the inner view can still scroll toward its top.
                if (currentY - lastY == 0) {
                    direction = 0;
                } else if (currentY - lastY > 0) {
                    direction = -1;
                } else {
                    direction = 1;
                }
                lastY = currentY;

                // Handing the move to the inner view is considered only when the container is
                // docked and the gesture began on scrollTarget.
                if (getScrollY() >= container.getTop() - offset && !selfScrolling) {
                    //讲道理就应该开始滑动信息流了, 这里多做个判断
                    //scrollTarget是垂直滑动view
                    if (null != scrollTarget && touchTarget == scrollTarget) {
                        //down在scrollTarget上的
                        if (ViewCompat.canScrollVertically(scrollTarget, direction)) {
                            //如果可以滑动的话外层不拦截，给内层
                            requestDisallowIntercept(true);
                            return container.dispatchTouchEvent(transformEvent(ev));
                        } else if (direction == -1) {
                            //内层只能向下不能向上滑动，所以内层要到头了，也就是down在scrollTarget上的ACTION_CANCEL并且外层scrollview要开始滑动了
                            lastInterceptY = ev.getRawY();
                            requestDisallowIntercept(false);
                            MotionEvent newEvent = MotionEvent.obtain(ev);
                            newEvent.setAction(MotionEvent.ACTION_CANCEL);
                            container.dispatchTouchEvent(transformEvent(newEvent));
                            //event交给内层并且换成ACTION_CANCEL，同时也给双层scrollview一个ACTION_DOWN，因为要开始滑动外层scrollview了
                            newEvent.setAction(MotionEvent.ACTION_DOWN);
                            super.dispatchTouchEvent(newEvent);
                            touchTarget = this;
                            //当前滑动交给外层scrollview，目的是让自己开始动，不然就一直在内层那儿
                            return super.dispatchTouchEvent(ev);

                        } else {
                            //内层也到头了，不动
                            break;
                        }
                    } else if (isAtTop() && null != scrollTarget && ViewCompat.canScrollVertically(scrollTarget, direction)) {
                        //双层scrollview和顶部块都在屏幕中，需要判断顶部块是不是可以滑动，这里忽略水平滑动
                        lastInterceptY = ev.getRawY();
                        requestDisallowIntercept(true);
                        //先把ACTION_CANCEL给外层
                        MotionEvent newEvent = MotionEvent.obtain(ev);
                        newEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(newEvent);
                        //再把ACTION_DOWN给内层scrollTarget
                        newEvent.setAction(MotionEvent.ACTION_DOWN);
                        container.dispatchTouchEvent(transformEvent(newEvent));
                        //再把touchTarget设为内层，这样滑动就可以交给内层处理了
                        touchTarget = scrollTarget;
                        //把当前ACTION_MOVE交给内层，不加的话会卡一下
                        return container.dispatchTouchEvent(transformEvent(ev));
                    } else {
                        //交给外层处理
                        touchTarget = this;
                        return super.dispatchTouchEvent(ev);
                    }
                } else {
                    //外层还没到头
                    touchTarget = this;
                    return super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_UP:
                // A lift within touch slop of a handoff point becomes a cancel, so no ACTION_UP is
                // delivered there. Example: slop 8, handoff at 600, lift at 605.
                if (lastInterceptY != -1 && Math.abs(ev.getRawY() - lastInterceptY) <= touchSlop) {
                    lastInterceptY = -1;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }

        }
        if (touchTarget == scrollTarget) {
            //scrollTarget在屏幕中的时候，把各种event交给适当的target
            return container.dispatchTouchEvent(transformEvent(ev));
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Exact equality: one pixel away from the docked position counts as not at top.
     */
    private boolean isAtTop() {
        return getScrollY() == container.getTop() - offset;
    }

    /**
     * Copies the event and shifts it into container coordinates. Example: scrollY 200 and
     * container top 300 turn a touch at y 50 in this view into y -50 in the container.
     */
    private MotionEvent transformEvent(MotionEvent event) {
        MotionEvent newEvent = MotionEvent.obtain(event);
        newEvent.offsetLocation(getScrollX() - container.getLeft(), getScrollY() - container.getTop());
        return newEvent;
    }

    private void updateTouchTarget() {
        if (scrollTarget != null && scrollTarget.getGlobalVisibleRect(visibleRect) && visibleRect.contains((int) downX, (int) downY)) {
            touchTarget = scrollTarget;
            selfScrolling = false;
        } else {
            touchTarget = this;
            selfScrolling = true;
        }
    }

    /**
     * Depth-first search, in child order, for the first NestedScrollView, ScrollView, ListView,
     * WebView or non-horizontal RecyclerView. A group that is hidden or off screen is never picked
     * itself, but its children are still searched. Only ViewGroup children are descended into.
     */
    private View findScrollTarget(ViewGroup viewGroup) {
        if (null == viewGroup) {
            return null;
        }
        if (!viewGroup.isShown() || !viewGroup.getLocalVisibleRect(visibleRect)) {
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ViewGroup) {
                    View newSvcView = findScrollTarget((ViewGroup) childAt);
                    if (null != newSvcView) {
                        return newSvcView;
                    }
                }
            }
            return null;
        }
        if (viewGroup instanceof NestedScrollView || viewGroup instanceof ScrollView || viewGroup instanceof ListView
                || viewGroup instanceof WebView || (viewGroup instanceof RecyclerView && !isHorizontal((RecyclerView) viewGroup))) {
            if (viewGroup instanceof NestedScrollView) {
                //关闭内层NestedScrollView的嵌套滑动
                ((NestedScrollView) viewGroup).setNestedScrollingEnabled(false);
            }
            return viewGroup;
        } else {
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ViewGroup) {
                    View newSvcView = findScrollTarget((ViewGroup) childAt);
                    if (null != newSvcView) {
                        return newSvcView;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Only a LinearLayoutManager or one of its subclasses can report horizontal; any other manager
     * is treated as vertical.
     */
    private boolean isHorizontal(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Resizing only on a change or a mismatch avoids requesting another layout on every pass.
        if (changed || container.getLayoutParams().height != b - t - offset) {
            //挤满全屏
            container.getLayoutParams().height = (b - t - offset);
            container.requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The container is required: touch dispatch and onLayout dereference it, so the inflated
        // layout must hold a view with this id.
        container = (ViewGroup) findViewById(bottomContainerId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a direct EMPtrLayout parent is recorded; without one, requestDisallowIntercept does
        // nothing.
        if (getParent() != null && getParent() instanceof EMPtrLayout) {
            //获取当前的ptrLayout，直接在这儿存比较方便
            ptrLayout = (EMPtrLayout) getParent();
        }
    }

    private void requestDisallowIntercept(boolean disallowIntercept) {
        if (ptrLayout != null) {
            ptrLayout.setDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Both resets are posted to the main thread, and a ListView target is also moved back to its
     * first item.
     */
    public void scrollToTop() {
        DeviceInfo.postToMainThread(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, 0);
            }
        });
        if (scrollTarget != null && scrollTarget instanceof ListView) {
            DeviceInfo.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ((ListView) scrollTarget).setSelection(0);
                }
            });
        }
    }

    public void setOffset(int offset) {
        // Relayout happens only when the value changes, since onLayout derives the container
        // height from it.
        if (this.offset != offset) {
            this.offset = offset;
            requestLayout();
        }
    }
}
