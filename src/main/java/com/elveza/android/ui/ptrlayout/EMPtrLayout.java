/*
 * Adds two things to a pull-to-refresh frame: a pull-up "load more" footer for ListView content,
 * and touch handling for a horizontally scrollable table nested inside the content.
 * dispatchTouchEvent is the hub. It installs a load-more scroll listener on the first touch after
 * a handler is set. It then routes each gesture through one of three paths: the registered table
 * views, the single table found by resource id, or the footer drag logic before the frame. Footer
 * state is spread across footerView, the FooterManager from getInstance,
 * footerStartY/footerOffsetY and the loadMoreEnabled flag. Table checks call isHorizontalMove and
 * isReachTop reflectively, so the table's class must declare those no-argument boolean methods.
 */
package com.elveza.android.ui.ptrlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elveza.android.ui.ptrlayout.base.FooterManager;
import com.elveza.android.ui.ptrlayout.base.LoadMoreHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFooterCallback;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.ptrlayout.indicator.PtrIndicator;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.LogHelper.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class EMPtrLayout extends PtrFrameLayout {
    private PtrHeaderView headerView;
    private PtrDefaultFooter footerView;
    /**
     * Y of the move event where a manual pull-up began. Zero is the "no footer drag in progress"
     * marker, tested with footerStartY != 0 throughout.
     */
    private float footerStartY = 0;
    /**
     * Pull distance divided by dragFactor, measured from footerStartY. Negative means the finger
     * moved up, and -80 or lower arms a load on release.
     */
    private float footerOffsetY = 0.0f;
    /**
     * Damps the footer pull. For example, 160 px of finger travel upward gives footerOffsetY =
     * -160 / 2 = -80.
     */
    private float dragFactor = 2.0f;
    private LoadMoreHandler loadMoreHandler;
    /**
     * In the single-table path, records whether the previous move went to the table container
     * rather than to the frame. A change in this flag triggers the synthetic CANCEL/DOWN pair that
     * hands the gesture over.
     */
    private boolean lastDispatchedToChild;
    private View tableView;
    /**
     * Separate from the frame's own indicator. Its getOffsetY sign decides whether a move counts
     * as downward.
     */
    private PtrIndicator touchTracker;
    /**
     * Raw x of the previous event. deltaX = current - lastRawX picks which horizontal direction to
     * test with canScrollHorizontally.
     */
    private float lastRawX;
    /**
     * Filled by the first successful lookup and then reused for every later call, whatever view is
     * passed.
     */
    private Method reachTopMethod;
    /**
     * Decided once per gesture on ACTION_DOWN by a screen-coordinate hit test, then read by every
     * move of that gesture.
     */
    private boolean touchInTableView;
    /**
     * Gate checked by the scroll listener. It is cleared each time a bottom hit fires, so one
     * bottom hit starts at most one load until something sets it true again.
     */
    private boolean loadMoreEnabled = false;
    private boolean autoLoadMore = true;
    private boolean scrollListenerAttached = false;
    private FooterManager footerManager = FooterManager.getInstance();

    /**
     * Named tables registered through registerView. While it holds any entry, all touch routing
     * goes to dispatchTouchToTableViews and the single tableView path is skipped.
     */
    private HashMap<String, View> views = new HashMap<>();
    /**
     * Registered view hit by the current gesture's DOWN. It is null when the touch landed outside
     * all of them.
     */
    private View touchedView;

    public EMPtrLayout(Context context) {
        super(context);
        initView();
    }

    public EMPtrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EMPtrLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    /**
     * Creates the header and registers it both as the frame's header view and as a header
     * callback. touchTracker must exist before the first touch reaches dispatchTouchEvent.
     */
    private void initView() {
        headerView = new PtrHeaderView(getContext());
        setHeaderView(headerView);
        addHeaderCallback(headerView);
        touchTracker = new PtrIndicator();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (DEBUG) {
            LogUtil.debug("spy", "onFinishInflate");
        }
        // A footer is only built for ListView content. Other content leaves footerView null, which
        // isFooterLoading reports as loading.
        if (contentView instanceof android.widget.ListView) {
            footerView = new PtrDefaultFooter(contentView.getContext());
            setFooterView(footerView);
            this.addFooterListener(footerView);
        }
        // The container is found by a resource name looked up at runtime. The table arrives later
        // as a child, so the hierarchy listener captures it when a child with the "tableview" id
        // is added and stretches its container at that moment.
        View tableContainer = findViewById(getResources().getIdentifier("ll_tableview_container", "id", getContext().getPackageName()));
        if (tableContainer instanceof ViewGroup) {
            ((ViewGroup) tableContainer).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    try {
                        int tableViewId = getResources().getIdentifier("tableview", "id", getContext().getPackageName());
                        if (child.getId() == tableViewId) {
                            tableView = child;
                            adjustHeight(tableView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
        }

    }

    /**
     * 下拉刷新与横向滑动不兼容处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Holds the result of synthetic dispatches. The paths that return use the result of the
        // real event instead.
        boolean ret = false;
        int action = event.getAction();
        // Attaching here instead of in setLoadMoreHandler wraps whichever scroll listener the list
        // has at the first touch. A listener set on the list afterwards would replace the wrapper.
        if (!scrollListenerAttached && loadMoreHandler != null) {
            attachScrollListener(loadMoreHandler);
            scrollListenerAttached = true;
        }
        if (DEBUG) {
            LogUtil.debug("spy", "EMPtrLayout dispatchTouchEvent " + event);
        }
        // Registered tables take precedence over the table found through the hierarchy listener.
        if (views.size() > 0) {
            return dispatchTouchToTableViews(event);
        }
        if (tableView != null) {
            // Computed for every action. On DOWN it measures against the last event of the
            // previous gesture, but it is only used on MOVE.
            float deltaX = event.getRawX() - lastRawX;
            lastRawX = event.getRawX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchTracker.onPressDown(event.getX(), event.getY());
                    adjustHeight(tableView);
                    Rect rect = new Rect();
                    // getGlobalVisibleRect fills rect in screen coordinates, so it is compared
                    // with raw rather than view-local coordinates.
                    touchInTableView = tableView.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchTracker.onRelease();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchTracker.onMove(event.getX(), event.getY());
                    if (DEBUG) {
                        LogUtil.debug("spy", String.format("isTableViewHorizontalMove:%s", isHorizontalMove(tableView)));
                    }
                    // A horizontal drag inside the table goes to the table only if it can still
                    // scroll that way. deltaX > 0 (finger moving right) tests
                    // canScrollHorizontally(-1), meaning content remains to the left. The parent
                    // is told not to intercept, and the event skips the frame entirely.
                    if (touchInTableView && isHorizontalMove(tableView)) {
                        if (tableView.canScrollHorizontally(deltaX > 0 ? -1 : 1)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            ViewGroup tableContainer = (ViewGroup) tableView.getParent();
                            event = offsetEventToView(event, tableContainer);
                            return tableContainer.dispatchTouchEvent(event);
                        }
                    }
                    // A zero offset counts as downward, so a move that has not yet changed y is
                    // treated like pulling down.
                    boolean moveDown = touchTracker.getOffsetY() >= 0;
                    // Only when the outer content is already at its bottom does the table take
                    // over vertical movement. Otherwise the event falls through to the frame at
                    // the end.
                    if (touchInTableView && !canScrollDown(contentView)) {
                        // Pulling down while the table sits at its top hands the gesture to the
                        // frame so the refresh header can be dragged out.
                        if (moveDown && isReachTop(tableView)) {
                            if (DEBUG) {
                                LogUtil.debug("spy", String.format("dispatchToParent(moveDown && TableViewTop). isLastEventDispatchToChild:%s", lastDispatchedToChild));
                            }
                            // Switching from table to frame: the table receives a CANCEL, then the
                            // same copy is relabelled DOWN and sent to the frame. The frame thus
                            // sees a fresh gesture starting at the current point rather than a
                            // jump.
                            if (lastDispatchedToChild) {
                                MotionEvent cal = MotionEvent.obtain(event);
                                cal.setAction(MotionEvent.ACTION_CANCEL);
                                tableView.dispatchTouchEvent(cal);
                                cal.setAction(MotionEvent.ACTION_DOWN);
                                lastDispatchedToChild = false;
                                ret = super.dispatchTouchEvent(cal);
                            }
                            return super.dispatchTouchEvent(event);

                        } else {
                            if (DEBUG) {
                                LogUtil.debug("spy", String.format("dispatchToTableView(moveUp || TableViewNotTop). isLastEventDispatchToChild:%s", lastDispatchedToChild));
                            }
                            // The mirror handover: the frame is cancelled, then the container
                            // receives a DOWN at the current point before the real move follows.
                            if (!lastDispatchedToChild) {
                                MotionEvent cal = MotionEvent.obtain(event);
                                cal.setAction(MotionEvent.ACTION_CANCEL);
                                ret = super.dispatchTouchEvent(cal);
                                cal.setAction(MotionEvent.ACTION_DOWN);
                                lastDispatchedToChild = true;
                                ViewGroup tableContainer = (ViewGroup) tableView.getParent();
                                tableContainer.dispatchTouchEvent(offsetEventToView(cal, tableContainer));
                            }
                            ViewGroup tableContainer = (ViewGroup) tableView.getParent();
                            return tableContainer.dispatchTouchEvent(offsetEventToView(event, tableContainer));
                        }
                    }
                    break;
            }
            // Reached by DOWN, UP, CANCEL, by moves outside the table, and by moves the checks
            // above did not consume. With the content at its bottom the container gets the event,
            // otherwise the frame does.
            if (!canScrollDown(contentView)) {
                lastDispatchedToChild = true;
                ViewGroup tableContainer = (ViewGroup) tableView.getParent();
                return tableContainer.dispatchTouchEvent(offsetEventToView(event, tableContainer));
            } else {
                lastDispatchedToChild = false;
                return super.dispatchTouchEvent(event);
            }
        } else {

            // Without any table, each event runs the footer drag logic and then always reaches the
            // frame.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchTracker.onPressDown(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchTracker.onMove(event.getX(), event.getY());
                    // Worked case: footerStartY 1000 and current y 900 give (900 - 1000) / 2 =
                    // -50, which takes the hint branch with bottom padding 50. At y 820 the offset
                    // is -90, which is past -80 and shows the release message.
                    if (footerStartY != 0) {
                        footerOffsetY = (event.getY() - footerStartY) / dragFactor;
                        if (DEBUG) {
                            LogUtil.debug("spy", "footerOffsetY:" + footerOffsetY + "\tfooterCurrentY" + event.getY() + "\tfooterStart:" + footerStartY);
                        }
                        if (footerManager.isFooterEnabled()) {
                            // While loading or when nothing more exists, a pull only stretches the
                            // footer's padding and leaves its text alone.
                            if (isFooterLoading() || isFooterNoMore()) {//正在加载或没有更多
                                if (footerOffsetY < 0) {
                                    // Selecting the last item keeps the list pinned to its end
                                    // while the footer's bottom padding grows.
                                    if (contentView instanceof android.widget.ListView) {
                                        ((android.widget.ListView) contentView).setSelection(((android.widget.ListView) contentView).getCount() - 1);
                                    }
                                    footerView.setPadding(0, 0, 0, (int) -footerOffsetY);
                                }
                            } else {
                                if (footerOffsetY >= 0) {
                                    footerManager.showMessage(footerView, "点此加载更多");
                                } else if (footerOffsetY > -80) {
                                    if (contentView instanceof android.widget.ListView) {
                                        ((android.widget.ListView) contentView).setSelection(((android.widget.ListView) contentView).getCount() - 1);
                                    }
                                    footerManager.showHint(footerView, "上拉加载更多");
                                    footerView.setPadding(0, 0, 0, (int) -footerOffsetY);
                                } else {
                                    if (contentView instanceof android.widget.ListView) {
                                        ((android.widget.ListView) contentView).setSelection(((android.widget.ListView) contentView).getCount() - 1);
                                    }
                                    footerManager.showMessage(footerView, "松开加载更多");

                                    footerView.setPadding(0, 0, 0, (int) -footerOffsetY);
                                }
                            }
                        }
                    }
                    // A manual pull starts only if the handler approves, the frame reports
                    // load-more ready, auto load is off, and the footer is neither reset nor
                    // missing. The y of this move becomes the anchor for later offsets.
                    if (footerStartY == 0 && loadMoreHandler != null && loadMoreHandler.checkCanDoLoadMore(this, contentView) && isLoadMoreReady()) {
                        if (!isAutoLoadMore()) {
                            if (!isFooterReset()) {
                                if (contentView instanceof ListView) {
                                    if (DEBUG) {
                                        LogUtil.debug("spy", "ACTION_MOVE: onReachBottom\tfooterStartEvent:" + event.getY());
                                    }
                                    footerStartY = event.getY();
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchTracker.onRelease();
                    // Release uses the offset of the last move. Reaching -80 starts a load if a
                    // handler is set; anything less restores the tap message. In either case the
                    // drag markers and padding go back to zero.
                    if (footerStartY != 0) {
                        if (!isFooterLoading() && !isFooterNoMore()) {
                            if (footerOffsetY <= -80) {
                                if (loadMoreHandler != null) {
                                    loadMoreHandler.onLoadMoreBegin();
                                    footerManager.showLoading(footerView);
                                }
                            } else {
                                footerManager.showMessage(footerView, "点此加载更多");
                            }
                        }
                        footerStartY = 0;
                        footerOffsetY = 0;
                        footerView.setPadding(0, 0, 0, 0);
                    }
                    break;
            }
            ret = super.dispatchTouchEvent(event);

            return ret;
        }
    }

    /**
     * Grows the table container to at least this layout's on-screen height and never shrinks it.
     * Example: visible height 1200 with a params height of 800 becomes 1200. MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) also compare lower and get replaced. Nothing changes when this layout is
     * not visible.
     */
    private void adjustHeight(View tableView) {
        Rect rect = new Rect();
        if (getGlobalVisibleRect(rect)) {
            View parentView = (View) tableView.getParent();
            ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
            if (layoutParams.height < rect.height()) {
                layoutParams.height = rect.height();
                parentView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 判断View能否向下滚动
     *
     * @return true--可以滚动, false--无法滚动
     */
    private boolean canScrollDown(View scrollView) {
        // False once the content shows its last pixel at the bottom, which is when the table is
        // allowed to own vertical drags.
        return scrollView.canScrollVertically(1);  //1 垂直向下
    }

    /**
     * getDeclaredMethod finds only methods declared by the runtime class itself, not inherited
     * ones, and the lookup is repeated on every call. Any lookup, access or invocation failure is
     * printed and yields false.
     */
    private boolean isHorizontalMove(View scrollView) {
        boolean ret = false;
        Class cls = scrollView.getClass();
        try {
            Method method = cls.getDeclaredMethod("isHorizontalMove");
            if (method != null) {
                ret = (boolean) method.invoke(scrollView);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean isReachTop(View scrollView) {
        boolean ret = false;
        // A failed lookup leaves the field null, so it is retried on the next call and the result
        // stays false until it succeeds.
        if (reachTopMethod == null) {
            Class cls = scrollView.getClass();
            try {
                reachTopMethod = cls.getDeclaredMethod("isReachTop");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        try {
            if (reachTopMethod != null) {
                ret = (boolean) reachTopMethod.invoke(scrollView);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns a copy shifted by the content's scroll minus the view's left/top. For example, a
     * container with top 300 and content scrollY 0 turns y 500 into 200. The caller receives the
     * copy, and the passed event is left untouched.
     */
    private MotionEvent offsetEventToView(MotionEvent event, View view) {
        MotionEvent cal = MotionEvent.obtain(event);
        cal.offsetLocation(contentView.getScrollX() - view.getLeft(), contentView.getScrollY() - view.getTop());
        return cal;
    }

    public PtrHeaderView getHeader() {
        return headerView;
    }

    public PtrDefaultFooter getFooterView() {
        return footerView;
    }

    /**
     * Delegates to the frame's refreshComplete.
     */
    public void completeRefresh() {
        refreshComplete();
    }

    /**
     * Forwarded to the header, which initView always creates, so the null check does not skip it
     * after construction.
     */
    public void setLastUpdateTimeKey(String key) {
        if (headerView != null) {
            headerView.setLastUpdateTimeKey(key);
        }
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        if (headerView != null) {
            headerView.setLastUpdateTimeRelateObject(object);
        }
    }


    /**
     * Only ListView content reacts. The list jumps to the first item, and autoRefresh is posted
     * through DeviceInfo.postToMainThread instead of being called inline. Other content types get
     * neither the scroll nor the refresh.
     */
    public void scrollToTop() {
        if (contentView instanceof ListView) {
            ((ListView) contentView).setSelection(0);
            DeviceInfo.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    autoRefresh();
                }
            });
        }
    }

    /**
     * Enabling re-adds a footer if the list has none. It then shows loading in auto mode or the
     * tap message in manual mode. In manual mode the call ends with loadMoreEnabled false again,
     * because the one-argument showFooterMessage clears it, so loading then comes only from a pull
     * or a tap.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (enabled) {
            resetFooter();
            if (footerManager.isFooterEnabled()) {
                if (isAutoLoadMore()) {
                    footerManager.showLoading(footerView);
                } else {
                    showFooterMessage("点此查看更多");
                }
            }
        } else {
            removeFooter();
        }
    }

    /**
     * Passes false, so showing a plain message also stops scroll-triggered loading.
     */
    public void showFooterMessage(String msg) {
        showFooterMessage(msg, false);
    }

    /**
     * The flag is set even when the footer is disabled. Tapping the footer starts a load and shows
     * loading only if a handler has been set.
     */
    public void showFooterMessage(String msg, boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (footerManager.isFooterEnabled()) {
            resetFooter();
            footerManager.showMessage(footerView, msg);
            footerManager.setOnRetryClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreHandler != null) {
                        loadMoreHandler.onLoadMoreBegin();
                        footerManager.showLoading(footerView);
                    }
                }
            });
        }
    }

    /**
     * Marks the end of data. Load-more stays off until setLoadMoreEnabled(true),
     * setLoadMoreHandler or a two-argument showFooterMessage with true turns it back on.
     */
    public void showFooterEnd(String enddMsg) {
        loadMoreEnabled = false;
        if (footerManager.isFooterEnabled()) {
            resetFooter();
            footerManager.showEnd(footerView, enddMsg);
        }
    }

    public void setAutoLoadMoreEnabled(boolean enabled) {
        this.autoLoadMore = enabled;
    }

    public boolean isAutoLoadMore() {
        return autoLoadMore;
    }

    /**
     * A missing footer counts as loading, which keeps the drag logic's message branch from running
     * against it.
     */
    public boolean isFooterLoading() {
        return footerView == null || footerView.getFooterStatus() == PtrDefaultFooter.FooterStatus.LOADING;
    }

    public boolean isFooterNoMore() {
        return footerView != null && footerView.getFooterStatus() == PtrDefaultFooter.FooterStatus.NO_MORE;
    }

    /**
     * True when the status is RESET or the list has no footer at all. For non-ListView content
     * viewCount stays -1, so only the status matters. A null footer gives false.
     */
    public boolean isFooterReset() {
        boolean ret = false;
        if (footerView != null) {
            int viewCount = -1;
            if (contentView instanceof ListView) {
                viewCount = ((ListView) contentView).getFooterViewsCount();
            }
            ret = footerView.getFooterStatus() == PtrDefaultFooter.FooterStatus.RESET || viewCount == 0;
        }
        return ret;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * 若已addFooterView,则将原来的FooterView清除,重新addFooterView
     */
    public void setFooterView(View footerView) {
        if (footerView == null) {
            return;
        }
        if (contentView instanceof android.widget.ListView) {
            if (this.footerView != null && this.footerView != footerView) {
                ((android.widget.ListView) contentView).removeFooterView(this.footerView);
            }
            if (footerView.getLayoutParams() == null) {
                footerView.setLayoutParams(new android.widget.ListView.LayoutParams(android.widget.ListView.LayoutParams.MATCH_PARENT, android.widget.ListView.LayoutParams.WRAP_CONTENT));
            }
            this.footerView = (PtrDefaultFooter) footerView;
            ((android.widget.ListView) contentView).addFooterView(this.footerView);
        }
    }


    /**
     * Registers the callback with this layout's FooterManager so it follows footer state changes.
     */
    public void addFooterListener(PtrFooterCallback callback) {
        FooterManager.addCallback(footerManager, callback);
    }


    /**
     * Forces load-more on. The scroll listener that uses this handler is attached on the next
     * touch, not here.
     */
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        loadMoreEnabled = true;//强制设置enabled
        this.loadMoreHandler = handler;

    }

    /**
     * Acts only when the list currently has no footer. It unregisters the old footer's callback,
     * builds a fresh footer, registers it and adds it, so footerView then refers to the new
     * instance.
     */
    private void resetFooter() {
        if (contentView instanceof ListView && ((ListView) contentView).getFooterViewsCount() == 0) {
            FooterManager.removeCallback(footerManager, footerView);
            footerView = new PtrDefaultFooter(contentView.getContext());
            addFooterListener(footerView);
            ((ListView) contentView).addFooterView(footerView);
        }
    }

    /**
     * Removes the footer only when the list holds exactly one footer. With two or more, nothing is
     * removed, although load-more is still disabled.
     */
    private void removeFooter() {
        //强制设置disabled
        loadMoreEnabled = false;
        if (contentView instanceof ListView && ((ListView) contentView).getFooterViewsCount() == 1) {
            try {
                ((ListView) contentView).removeFooterView(footerView);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads AbsListView's private listener field so the existing listener can be chained. The
     * wrapper forwards both callbacks to it before its own check. A reflection failure is printed
     * and leaves the list's listener unchanged.
     */
    private void attachScrollListener(final LoadMoreHandler handler) {

        if (contentView instanceof ListView) {
            try {
                Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
                field.setAccessible(true);

                final AbsListView.OnScrollListener originalListener = (AbsListView.OnScrollListener) field.get(contentView);
                ((ListView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (originalListener != null) {
                            originalListener.onScrollStateChanged(view, scrollState);
                        }
                        // The flag is cleared before starting work so that further idle callbacks
                        // at the bottom cannot start a second load. Manual mode shows the tap
                        // message instead, which keeps the flag false.
                        if (isLoadMoreEnabled() && isReachBottom(view, scrollState)) {
                            if (DEBUG) {
                                LogUtil.debug("spy", "AbsListView reach bottom");
                            }
                            loadMoreEnabled = false;
                            if (isAutoLoadMore()) {
                                handler.onLoadMoreBegin();
                                footerManager.showLoading(footerView);
                            } else {
                                showFooterMessage("点此查看更多");
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (originalListener != null) {
                            originalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        }

                    }
                });


            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * True only when no refresh is running, the list is idle, the last visible position is the
     * adapter's last index and the last child's bottom is within the list height. Example: 20
     * items, last visible 19, child bottom 1180 and height 1200 gives true. Any exception, such as
     * a null adapter or no children, yields false.
     */
    private boolean isReachBottom(AbsListView view, int scrollState) {
        try {
            if (isRefreshing()) {
                return false;
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1 && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()) {
                    return true;
                }
            }
        } catch (Exception e) {
            //view.getAdapter()会有NPE
        }
        return false;
    }


    /**
     * The first registration for a name wins, and later calls with the same name are ignored. A
     * null view may be stored but is skipped during dispatch.
     */
    public void registerView(String name, View view) {
        if (views.get(name) == null) {
            views.put(name, view);
        }
    }

    /**
     * Variant for several registered tables. It handles horizontal handoff to the touched table
     * and the footer pull, but it has no vertical handover between table and frame. Every event it
     * does not send to a table's container reaches the frame.
     */
    private boolean dispatchTouchToTableViews(MotionEvent event) {
        int action = event.getAction();
        float deltaX = event.getRawX() - lastRawX;
        lastRawX = event.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchTracker.onPressDown(event.getX(), event.getY());
                Rect rect = new Rect();
                // HashMap iteration order is unspecified, so when registered views overlap on
                // screen, which one is hit is not fixed. Each view checked before the hit also
                // gets its container stretched.
                for (Map.Entry<String, View> entry : views.entrySet()) {
                    View tableView = entry.getValue();
                    if (tableView != null) {
                        adjustHeight(tableView);
                        touchInTableView = tableView.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());
                        if (touchInTableView) {
                            touchedView = tableView;
                            break;
                        } else {
                            // Cleared on each miss, so it stays null only if no registered view
                            // contains the touch.
                            touchedView = null;
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTracker.onRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                touchTracker.onMove(event.getX(), event.getY());
                // Same horizontal rule as the single-table path, applied to the view hit on DOWN.
                if (touchInTableView && touchedView != null && isHorizontalMove(touchedView)) {
                    if (touchedView.canScrollHorizontally(deltaX > 0 ? -1 : 1)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        ViewGroup tableContainer = (ViewGroup) touchedView.getParent();
                        event = offsetEventToView(event, tableContainer);
                        return tableContainer.dispatchTouchEvent(event);
                    }
                }
                // Same footer pull arithmetic and thresholds as the no-table path. For example,
                // start 1000 and y 840 give -80, which reaches the release message.
                if (footerStartY != 0) {
                    footerOffsetY = (event.getY() - footerStartY) / dragFactor;
                    if (DEBUG) {
                        LogUtil.debug("spy", "footerOffsetY:" + footerOffsetY + "\tfooterCurrentY" + event.getY() + "\tfooterStart:" + footerStartY);
                    }
                    if (footerManager.isFooterEnabled()) {
                        if (isFooterLoading() || isFooterNoMore()) {//正在加载或没有更多
                            if (footerOffsetY < 0) {
                                if (contentView instanceof android.widget.ListView) {
                                    ((android.widget.ListView) contentView).setSelection(((android.widget.ListView) contentView).getCount() - 1);
                                }
                                footerView.setPadding(0, 0, 0, (int) -footerOffsetY);
                            }
                        } else {
                            if (footerOffsetY >= 0) {
                                footerManager.showMessage(footerView, "点此加载更多");
                            } else if (footerOffsetY > -80) {
                                if (contentView instanceof android.widget.ListView) {
                                    ((android.widget.ListView) contentView).setSelection(((android.widget.ListView) contentView).getCount() - 1);
                                }
                                footerManager.showHint(footerView, "上拉加载更多");
                                footerView.setPadding(0, 0, 0, (int) -footerOffsetY);
                            } else {
                                if (contentView instanceof android.widget.ListView) {
                                    ((android.widget.ListView) contentView).setSelection(((android.widget.ListView) contentView).getCount() - 1);
                                }
                                footerManager.showMessage(footerView, "松开加载更多");

                                footerView.setPadding(0, 0, 0, (int) -footerOffsetY);
                            }
                        }
                    }
                }
                // Same arming conditions as the no-table path. Note that this branch has no
                // release handling, so footerStartY is reset only through the UP/CANCEL logic of
                // the no-table path.
                if (footerStartY == 0 && loadMoreHandler != null && loadMoreHandler.checkCanDoLoadMore(this, contentView) && isLoadMoreReady()) {
                    if (!isAutoLoadMore()) {
                        if (!isFooterReset()) {
                            if (contentView instanceof ListView) {
                                if (DEBUG) {
                                    LogUtil.debug("spy", "ACTION_MOVE: onReachBottom\tfooterStartEvent:" + event.getY());
                                }
                                footerStartY = event.getY();
                            }
                        }
                    }
                }
                break;
        }
        // Moves and all other actions not consumed by the horizontal handoff reach the frame,
        // including those already processed by the footer logic.
        return super.dispatchTouchEvent(event);
    }

}
