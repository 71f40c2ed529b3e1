/*
 * Builds a data table from an inflated layout: a fixed left title, a row of right-hand column
 * titles that scrolls sideways, and a pull-to-refresh list whose rows shift sideways in step with
 * the titles. Touches flow through dispatchTouchEvent, which records per-event deltas, then
 * onInterceptTouchEvent, which claims mostly horizontal moves below the title bar, then
 * onTouchEvent, which drags the shared offset and flings or settles on release. computeScroll then
 * drives the Scroller until it stops. setLayoutMetrics, setTitleLayoutParams and setTitles should
 * run before the user touches the table, since they set the widths, the title boundary and the
 * per-column arrays that touch and click handling read. Title clicks advance a per-column sort
 * state, notify the TitleClickListener and post messages to uiHandler, which recolors the headers
 * on the main looper.
 */
package com.elveza.android.news.thirdmarket.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.data.adapter.TableRowBaseAdapter;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.elveza.android.thirdmarket.ui.SBPullToRefreshListView;
import com.elveza.android.ui.PointTips;
import com.elveza.android.util.DensityUtil;

/**
 * 数据表格
 */
public class NewsDataTableView extends RelativeLayout {

    private final String TAG = NewsDataTableView.class.getSimpleName();

    /**
     * onTitleClick fires for the left title; onSortChanged fires for a right column with its index
     * and its new state of 0, 1 or -1 from nextSortState.
     */
    public interface TitleClickListener {
        void onTitleClick(View v);

        void onSortChanged(int index, int sortState);
    }

    /**
     * 右箭头
     */
    private ImageView arrowRight;
    /**
     * 左箭头
     */
    private ImageView arrowLeft;
    /** 左标题旁的箭头 */
    private ImageView arrowDown;
    /** 滚动器 */
    private Scroller scroller;
    /** 速度追踪器 */
    private VelocityTracker velocityTracker;
    /**
     * 判断为滚动操作的最小距离
     */
    private int touchSlop;
    /** 最小速率 */
    private int minFlingVelocity;
    /** 最大速率 */
    private int maxFlingVelocity;
    /** 排序状态数组 */
    private int[] sortStates;
    /**
     * When null, both kinds of title click do nothing, so no sort state changes and no header is
     * highlighted.
     */
    private TitleClickListener titleClickListener;
    /**
     * 物理像素列宽
     */
    private int columnWidth;
    /**
     * Its height comes from setTitleLayoutParams and matches titleHeight, the y boundary used by
     * the touch handlers.
     */
    private LinearLayout titleLayout;
    /**
     * 左标题布局
     */
    private LinearLayout leftTitleLayout;
    /**
     * 左标题文字
     */
    private TextView leftTitleView;
    /**
     * 右标题布局
     */
    private LinearLayout rightTitleLayout;
    /**
     * Each row is cast to a ViewGroup, and its child at index 1 is the part moved sideways by
     * scrollContentTo.
     */
    private SBPullToRefreshListView contentListView;
    /**
     * Rebuilt by setTitles in step with sortStates, so index i of both refers to the same column.
     */
    private TextView[] titleViews;
    /**
     * 横向滚动条的位移量
     */
    private int scrollOffset = 0;
    /**
     * Receives the horizontal offset and a flag that suspends notifications while the list scrolls
     * vertically.
     */
    private TableRowBaseAdapter dataAdapter;
    /**
     * Zero means not yet known; it is filled by the estimate in getListViewVisibleItemCount or
     * re-cached by onScroll after a scroll settles.
     */
    private int visibleItemCount;
    private VerticalScrollDataListener verticalScrollDataListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * 是否正在拖拽中
     */
    private boolean isDragging = false;
    /**
     * 是否正在竖向滚动中
     */
    private boolean isListScrolling = false;
    /**
     * Gates forwarding of item clicks; it is reset to true on up, on cancel and after each item
     * click.
     */
    private boolean clickEnabled = true;
    /**
     * 前一事件的x坐标
     */
    private float lastTouchX;
    /**
     * 前一事件的y坐标
     */
    private float lastTouchY;
    /**
     * Signed x movement since the previous move event, positive when the finger moves right;
     * onTouchEvent subtracts it from scrollOffset.
     */
    private float deltaX;
    /**
     * y方向上的偏移量
     */
    private float deltaY;
    /**
     * x方向距离前一事件的偏移距离
     */
    private float absDeltaX;
    /**
     * y方向距离前一事件的偏移量
     */
    private float absDeltaY;
    /**
     * Set by setLayoutMetrics and used by setTitles to size the left title.
     */
    private int leftWidth;
    /**
     * Width of all right-hand columns together; divided among the titles in setTitles.
     */
    private int rightWidth;
    /**
     * Touches at or above titleHeight + 1 px in view coordinates never scroll the table sideways.
     */
    private int titleHeight;
    /**
     * 左右两部分的宽度和
     */
    private int contentWidth;
    /**
     * 数据视图宽度
     */
    private int viewWidth;
    /**
     * 每屏可显示的列数
     */
    private int columnsPerScreen;
    /**
     * rightWidth / columnsPerScreen, the width of one on-screen column.
     */
    private int pageWidth;
    /**
     * Bounds the ten half-open intervals checked in snapToColumn.
     */
    private int halfPageWidth;
    /**
     * contentWidth - viewWidth, the largest horizontal offset.
     */
    private int maxScroll;
    /**
     * True gives the left title an arrow and makes columns cycle 0 → -1 → 1 → 0; false makes them
     * alternate 1 and -1 after the first click.
     */
    private boolean ascending = false;
    /**
     * While true, a left-title click with ascending false is ignored.
     */
    private boolean leftTitleSelected = false;
    /**
     * 当前选中的列
     */
    private int selectedColumn = -1;
    /**
     * Set while the Scroller reports movement, so computeScroll settles the offset exactly once
     * when a fling ends.
     */
    private boolean isFlinging = false;
    /**
     * 是否是个股资金流向
     */
    private boolean moneyFlow = false;
    /**
     * 个股资金流向中--分红送配表格
     */
    private boolean fenhongType = false;
    /**
     * 列表底部布局
     */
    private View footerView;
    /**
     * footerView在屏幕上的位置
     */
    private int[] location;

    /**
     * 竖向滚动数据listener
     */
    public interface VerticalScrollDataListener {
        /**
         * 竖向滚动数据变更监听器
         * 
         * @param firstItem
         *            首个数据位置
         * @param visibleCount
         *            当前界面可见的数据数量
         */
        void onScrollDataChanged(int firstItem, int visibleCount);
    }

    // 延迟更新ui message分别为恢复左边的 & 改变标题列的
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. Message 100 highlights the left title and clears the selected
        // right column. Message 101 selects column arg1, draws its current sort state and
        // un-highlights the left title.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    leftTitleSelected = true;
                    leftTitleView.setTextColor(getResources().getColor(R.color.color_3381E3));
                    if (selectedColumn != -1) {
                        sortStates[selectedColumn] = 0;
                        titleViews[selectedColumn].setTextColor(getResources().getColor(R.color.color_FF8E8E8E));
                        titleViews[selectedColumn].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        selectedColumn = -1;
                    }
                    break;
                case 101:
                    // A different column was clicked, so the old one is reset to state 0 with grey
                    // text and no arrow before the selection moves.
                    if (msg.arg1 != selectedColumn) {
                        if (selectedColumn != -1) {
                            sortStates[selectedColumn] = 0;
                            titleViews[selectedColumn].setTextColor(getResources().getColor(R.color.color_FF8E8E8E));
                            titleViews[selectedColumn].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        selectedColumn = msg.arg1;
                    }
                    // The click listener has already advanced sortStates, so this only renders it:
                    // 0 is grey with no icon, 1 is blue with the down arrow, and -1 is blue with
                    // the up arrow.
                    if (sortStates[selectedColumn] == 0) {
                        titleViews[selectedColumn].setTextColor(getResources().getColor(R.color.color_FF8E8E8E));
                        titleViews[selectedColumn].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else if (sortStates[selectedColumn] == 1) {
                        titleViews[selectedColumn].setTextColor(getResources().getColor(R.color.color_3381E3));
                        titleViews[selectedColumn].setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.sortdownarrow, 0);
                    } else if (sortStates[selectedColumn] == -1) {
                        titleViews[selectedColumn].setTextColor(getResources().getColor(R.color.color_3381E3));
                        titleViews[selectedColumn].setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.sortuparrow, 0);
                    }
                    leftTitleView.setTextColor(getResources().getColor(R.color.color_FF8E8E8E));
                    leftTitleSelected = false;
                    break;
            }
        }
    };

    /**
     * 下拉刷新、上拉加载监听器
     */
    public interface RefreshListener {
        /**
         * Called for pull-down refresh; onLoadMore is called for load-more at the bottom.
         */
        void onRefresh();

        void onLoadMore();
    }

    public NewsDataTableView(Context context) {
        super(context);
        // The context is later cast to Activity for runOnUiThread, so it must be an Activity.
        initViews();
    }

    public NewsDataTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImageView getIvArrowLeft() {
        return arrowLeft;
    }

    /****************************** 接口相关 ********************************/
    public void setFENHONGTYPE(boolean b) {
        fenhongType = b;
    }

    /**
     * 是否是个股资金流向
     * 
     * @param b
     */
    public void setMoneyFlow(boolean b) {
        moneyFlow = b;
    }

    /**
     * 设置布局的参数
     * 
     * @param leftWidth
     *            左列宽
     * @param rightWidth
     *            右列宽
     * @param viewWidth
     *            数据视图宽度
     * @param columnsPerScreen
     *            每屏可显示的列数
     */
    public void setLayoutMetrics(int leftWidth, int rightWidth, int viewWidth, int columnsPerScreen) {
        // Example: leftWidth 300, rightWidth 1200, viewWidth 900 and columnsPerScreen 4 give
        // contentWidth 1500, pageWidth 300, halfPageWidth 150 and maxScroll 600. A
        // columnsPerScreen of 0 throws ArithmeticException in the division below.
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        this.contentWidth = leftWidth + rightWidth;
        this.viewWidth = viewWidth;
        this.columnsPerScreen = columnsPerScreen;
        this.pageWidth = this.rightWidth / columnsPerScreen;
        halfPageWidth = pageWidth / 2;
        maxScroll = this.contentWidth - this.viewWidth;
    }

    /****************************** touch事件 ********************************/

    /**
     * 记录触摸位置与偏移量，再分发事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before interception, so deltas are recorded even for moves a child ends up
        // handling.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                this.lastTouchX = ev.getRawX();
                this.lastTouchY = ev.getRawY();
                if (rightTitleLayout != null) {
                    // A new gesture starts from wherever the title row actually is. This matters
                    // because fling frames move the views without updating the scrollOffset field.
                    scrollOffset = rightTitleLayout.getScrollX();
                }
                // Touching down stops a running fling at its current position.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                float x = ev.getRawX();
                float y = ev.getRawY();
                this.deltaX = x - lastTouchX;
                this.deltaY = y - lastTouchY;
                // Magnitudes are truncated to whole pixels; interception compares them with
                // touchSlop.
                this.absDeltaX = (int) Math.abs(deltaX);
                this.absDeltaY = (int) Math.abs(deltaY);
                this.lastTouchX = x;
                this.lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clickEnabled = true;
                isDragging = false;
                break;
        }

        boolean bl = false;
        // Exceptions thrown while dispatching to children are swallowed and reported as unhandled.
        try {
            bl = super.dispatchTouchEvent(ev);
        } catch (Exception ex) {

        }
        return bl;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the horizontal-move branch below leaves this true; every other action falls through
        // to the default and defers to the superclass.
        boolean bl = true;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // 注意getY()和getRawY()的区别，一个是相对父控件的坐标，一个是手机全屏的坐标
                float yDown = ev.getY();
                float rawYDown = ev.getRawY();
                // Set when the pointer lies in the 45 dp band starting at the footer's top edge on
                // screen, so moves there are not claimed.
                boolean inHeader = false;
                if (footerView != null) {
                    if (location == null) {
                        location = new int[2];
                    }
                    footerView.getLocationOnScreen(location);
                    if (location[1] <= rawYDown && rawYDown < location[1] + DensityUtil.dpToPx(45.0F)) {
                        inHeader = true;
                    }
                }
                // 不在footerView区域、不在标题栏上的水平滑动由本控件拦截
                if (!(inHeader) && yDown > titleHeight + 1 && absDeltaY < touchSlop && absDeltaX >= touchSlop / 3) {
                    // A claimed move means the gesture is treated as horizontal rather than a
                    // vertical list scroll.
                    isListScrolling = false;
                    break;
                }
                // 其余情况交给父类处理
            default:
                bl = false;
                try {
                    bl = super.onInterceptTouchEvent(ev);
                } catch (Exception ex) {

                }
                break;
        }
        return bl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained lazily and released on up or cancel, so each gesture gets a
        // fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // Moves over the title bar do not scroll.
                if (ev.getY() > titleHeight + 1) {
                    // Moving the finger right decreases the offset. Example: offset 100 with
                    // deltaX 30 becomes 70. The result is then clamped to the range 0 to
                    // contentWidth - viewWidth.
                    scrollOffset -= (int) deltaX;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else if (scrollOffset + viewWidth >= contentWidth) {
                        scrollOffset = contentWidth - viewWidth;
                    }
                    scrollContentTo(scrollOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, capped at the system's maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int velocity = (int) velocityTracker.getXVelocity();
                final int hiScroller = contentWidth - viewWidth;
                // A fast release starts a fling. The velocity is negated because the offset grows
                // as the finger moves left. A slower release settles the offset through
                // snapToColumn.
                if (Math.abs(velocity) > minFlingVelocity) {
                    // 速度判断，是滑翔还是定位
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fling is bounded to 0..hiScroller on x and fixed at 0 on y;
                                // postInvalidate makes computeScroll run.
                                scroller.fling(scrollOffset, 0, -velocity, 0, 0, hiScroller, 0, 0);
                                postInvalidate();
                            }
                        });
                    }
                } else {
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 默认定位
                                scrollOffset = snapToColumn(maxScroll, scrollOffset);
                                scrollContentTo(scrollOffset);
                            }
                        });
                    }
                }
                // The tracker is released here because the fling velocity has already been read.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
        }
        boolean bl = false;
        try {
            // The return value of the superclass, or false if it throws, decides whether the rest
            // of the gesture is delivered.
            bl = super.onTouchEvent(ev);
        } catch (Exception ex) {

        }
        return bl;
    }

    @Override
    public void computeScroll() {
        // Called during drawing. While the Scroller still moves, each frame applies its x and
        // posts another invalidate to keep frames coming. After a fling ends, the final position
        // is settled once.
        if (scroller.computeScrollOffset()) {
            isFlinging = true;
            // This local shadows the field, so the field keeps its pre-fling value until the next
            // ACTION_DOWN re-reads the title row's scrollX.
            final int scrollOffset = scroller.getCurrX();
            if (getContext() != null) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // scrollOffset必须声明为final，不然拿不到数据
                        scrollContentTo(scrollOffset);
                        postInvalidate();
                    }
                });
            }
        } else if (isFlinging) {
            isFlinging = false;
            final int scrollOffset = scroller.getCurrX();
            // The settled offset is computed here, and snapToColumn also updates the right arrow.
            final int offset = snapToColumn(maxScroll, scrollOffset);
            if (getContext() != null) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollContentTo(offset);
                    }
                });
            }
        }
    }

    /**
     * 显示右箭头并修正滑动位置
     * 
     * @param maxScroll
     *            最大滑动距离
     * @param offset
     *            当前滑动位置
     * @return 修正后的滑动位置
     */
    private int snapToColumn(int maxScroll, int offset) {
        // It always shows the right arrow first. The ten intervals join into 0 ≤ offset < 19 ×
        // halfPageWidth, and any offset inside that range is returned unchanged. An offset outside
        // it becomes maxScroll. Example with halfPageWidth 150: 420 stays 420, while 3000 or -5
        // becomes 600. If halfPageWidth is 0, every offset becomes maxScroll.
        int rightScroll = maxScroll;
        setArrowVisible(R.drawable.thirdmarket_data_arrow_right);
        // 滑动到哪个位置就记录哪个位置值，超出这些区间时直接显示最后一个位置的数据
        if ((0 <= offset && offset < halfPageWidth)
                || (halfPageWidth <= offset && offset < halfPageWidth * 3)
                || (halfPageWidth * 3 <= offset && offset < halfPageWidth * 5)
                || (halfPageWidth * 5 <= offset && offset < halfPageWidth * 7)
                || (halfPageWidth * 7 <= offset && offset < halfPageWidth * 9)
                || (halfPageWidth * 9 <= offset && offset < halfPageWidth * 11)
                || (halfPageWidth * 11 <= offset && offset < halfPageWidth * 13)
                || (halfPageWidth * 13 <= offset && offset < halfPageWidth * 15)
                || (halfPageWidth * 15 <= offset && offset < halfPageWidth * 17)
                || (halfPageWidth * 17 <= offset && offset < halfPageWidth * 19)) {
            rightScroll = offset;
        }
        // Reaching the end, including an offset exactly equal to maxScroll, hides the right arrow.
        if (rightScroll >= maxScroll) {
            arrowRight.setVisibility(View.GONE);
        }
        return rightScroll;
    }

    /** 设置箭头状态 */
    private void setArrowVisible(int index) {
        // 还是显示右边的箭头
        arrowRight.setVisibility(View.VISIBLE);
        // 设置右边箭头状态
        arrowRight.setImageResource(index);
    }

    /**
     * The tracker is cleared and recycled, and the field is nulled so the next onTouchEvent
     * obtains a new one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 根据滑动的位置，同步修改表格内各元素的位置
     * 
     * @param offset
     *            横向滑动位置
     */
    private void scrollContentTo(final int offset) {
        // The title row, the adapter and the attached rows all get the same offset, which keeps
        // the headers aligned with the cells.
        if (rightTitleLayout != null) {
            rightTitleLayout.scrollTo(offset, 0);
        }
        // runOnUiThread runs the action at once when already on the UI thread, otherwise it is
        // queued.
        if (getContext() != null) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dataAdapter != null) {
                        dataAdapter.setScrollOffset(offset);
                    }
                }
            });
        }
        // Only attached rows are moved here; rows outside the attached children get the offset
        // only through the adapter.
        View holder = null;
        // 循环同步修改表格内各元素的位移位置
        int visibles = contentListView.getChildCount();
        for (int i = 0; i < visibles; i++) {
            // Every list child, including header and footer views, is cast to ViewGroup. Rows with
            // one child or fewer are skipped.
            if (contentListView.getChildAt(i) != null && ((ViewGroup) contentListView.getChildAt(i)).getChildCount() > 1) {
                holder = ((ViewGroup) contentListView.getChildAt(i)).getChildAt(1);
            } else {
                holder = null;
            }
            // A PointTips in the second slot is left in place.
            if (holder != null && !(holder instanceof PointTips)) {
                holder.scrollTo(offset, 0);
            }
        }
    }

    /**
     * 获取listview可视数据项的个数
     * 
     * @return 可视数据项的个数
     */
    public int getListViewVisibleItemCount() {
        // A child count of 0 means the list has no laid-out rows yet, so the count is estimated
        // from 45 dp rows.
        int count;
        if (contentListView == null) {
            return 0;
        }
        // ListView 的visiblecount 是通过getChildCount()取得
        count = contentListView.getChildCount();
        if (count == 0) {
            int contentHeight = contentListView.getHeight();
            // Example at density 3 with height 0 and a 1920 px screen: 1920 - 585 = 1335, divided
            // by 135 gives 9.89, and the ceiling gives 10.
            count = (int) Math
                    .ceil(1.0 * (((contentHeight == 0) ? DensityUtil.getScreenHeight() - DensityUtil.dpToPx(195.0F) : contentHeight)) / DensityUtil.dpToPx(45.0F));
        }
        return count;
    }

    /**
     * 获取listview首项在数据项中的位置，从0开始
     * 
     * @return 首项在数据项中的位置，从0开始
     */
    public int getListViewFirstVisiblePosition() {
        if (contentListView != null) {
            // The position is counted as the ListView reports it, including any header views.
            return contentListView.getFirstVisiblePosition();
        }
        return 0;
    }

    private void initViews() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.thirdmarket_news_data_table, this);

        // The inflated layout must contain all these ids, or the calls that follow fail on null.
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        leftTitleLayout = (LinearLayout) findViewById(R.id.left_title_ll);
        rightTitleLayout = (LinearLayout) findViewById(R.id.right_title_ll);
        contentListView = (SBPullToRefreshListView) findViewById(R.id.content_list_view);

        arrowLeft = (ImageView) findViewById(R.id.ivArrowLeft);
        arrowRight = (ImageView) findViewById(R.id.ivArrowRight);
        arrowRight.setPadding(0, DensityUtil.dpToPx(8.0F), 0, 0);

        contentListView.setCacheColorHint(0);
        contentListView.setDrawingCacheEnabled(false);
        contentListView.setGetMoreEnabled(true);
        contentListView.setAutoGetMoreEnabled(true);

        // Scroll callbacks are first handed to the list's own handlers, then used to track
        // settling, to suspend adapter notifications and to report the first visible position.
        contentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The last first-visible position sent to verticalScrollDataListener, so the same
            // position is not reported twice.
            private int lastReportedPosition;
            private int lastScrollState = 0;
            private int lastFirstVisible = 0;
            // Cleared when scrolling comes to rest after a drag or fling. The next onScroll with
            // an unchanged first item then re-caches visibleItemCount and sets it again.
            private boolean settled = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                contentListView.onScrollStateChanged(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                    settled = false;
                }
                lastScrollState = scrollState;

                if (visibleItemCount == 0) {
                    // 获取可视区的条目数目
                    visibleItemCount = getListViewVisibleItemCount();
                }

                // At rest, adapter notifications resume. The listener hears of a new first
                // position only when the visible count is known.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isListScrolling = false;
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dataAdapter != null) {
                                    dataAdapter.setNotifySuspended(isListScrolling);
                                }
                            }
                        });
                    }
                    if (visibleItemCount != 0) {
                        int newPosition = getListViewFirstVisiblePosition();
                        if (newPosition != lastReportedPosition) {
                            if (verticalScrollDataListener != null) {
                                verticalScrollDataListener.onScrollDataChanged(newPosition, visibleItemCount);
                            }
                            lastReportedPosition = newPosition;
                        }
                    }
                } else {
                    // During a drag or fling, adapter notifications are suspended.
                    isListScrolling = true;
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dataAdapter != null) {
                                    dataAdapter.setNotifySuspended(isListScrolling);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                contentListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                contentListView.setFirstVisibleItem(firstVisibleItem);

                // The count is re-cached only on a callback where the first item did not change,
                // that is after movement has stopped.
                if (lastFirstVisible != firstVisibleItem) {
                    // 记录首个可见项的位置
                    lastFirstVisible = firstVisibleItem;
                } else if (!settled) {
                    settled = true;
                    NewsDataTableView.this.visibleItemCount = visibleItemCount;
                }
            }
        });
        // Position 0 is the pull-to-refresh header and is ignored. Later positions are shifted
        // down by one before being passed on, so position 3 arrives as 2.
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null && clickEnabled) {
                    if (contentListView instanceof SBPullToRefreshListView) {
                        // headerview点击监听，不处理
                        if (position == 0) {
                            return;
                        }
                        position = position - 1;
                    }
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                clickEnabled = true;
            }
        });
        // Uses the same header rule as clicks; returning false for the header leaves the long
        // press unconsumed.
        contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemLongClickListener != null) {
                    if (contentListView instanceof SBPullToRefreshListView) {
                        // headerview点击监听，不处理
                        if (position == 0) {
                            return false;
                        }
                        position = position - 1;
                    }
                    return itemLongClickListener.onItemLongClick(parent, view, position, id);
                }
                return false;
            }
        });
        // The thresholds come from ViewConfiguration, already scaled to screen density.
        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * @param height
     *            标题栏高度
     */
    public void setTitleLayoutParams(int height) {
        // Must be called for horizontal dragging to respect the title bar, since titleHeight
        // starts at 0.
        titleHeight = height;
        // This height is also the boundary below which drags scroll
        // horizontally.
        titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 设置表头列表
     * 
     * @param leftTitle
     *            左侧表头文字
     * @param ascending
     *            正逆序
     * @param titles
     *            表头列表
     * @param sp
     *            字号
     */
    public void setTitles(String leftTitle, boolean ascending, final String[] titles, float sp) {
        // Reads leftWidth and rightWidth, so setLayoutMetrics must come first. It rebuilds both
        // title areas and clears every sort state and the selection.
        this.ascending = ascending;
        int arrowWidth = 0;
        leftTitleLayout.removeAllViews();

        // 设置第一列title的宽度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftTitleLayout.getLayoutParams();
        lp.width = leftWidth;
        leftTitleLayout.setLayoutParams(lp);

        int width = leftWidth;
        int height = -1;
        // Splits the left width 80/20 between text and arrow. Example: leftWidth 300 gives 240 for
        // the text and 60 for the arrow.
        if (ascending) {// 顺逆序的列表才会要这个
            // 标题文字宽度
            width = (int) (leftWidth * 0.8);
            // 箭头宽度
            arrowWidth = leftWidth - width;
        }

        leftTitleView = new TextView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        leftTitleView.setLayoutParams(params);
        leftTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        leftTitleView.setTextColor(getResources().getColor(R.color.color_FF8E8E8E));
        leftTitleView.setPadding(0, 0, ThirdMarketUtils.dpToPx(getContext(), 50.0F), 0);
        leftTitleView.setText(leftTitle);
        leftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
        leftTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    // A non-sorting left title that is already selected ignores clicks. With
                    // ascending, every click is forwarded and the arrow is turned to point down.
                    if (leftTitleSelected && !ascending) {// 不可上下排序的,且为选中
                    } else {
                        titleClickListener.onTitleClick(v);
                        if (ascending) {
                            rotateArrow(true);
                        } else {
                            uiHandler.sendEmptyMessage(100);
                        }
                    }
                }
            }
        });
        leftTitleLayout.addView(leftTitleView);
        if (arrowWidth != 0) {
            arrowDown = new ImageView(getContext());
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(arrowWidth, height);
            arrowDown.setLayoutParams(lps);
            arrowDown.setScaleType(ImageView.ScaleType.FIT_CENTER);
            arrowDown.setImageResource(R.drawable.arrow_green_down_whitemode);
            leftTitleLayout.addView(arrowDown);
        }

        rightTitleLayout.removeAllViews();
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) rightTitleLayout.getLayoutParams();
        lp1.width = rightWidth;
        // The right margin equals the right arrow's layout width.
        lp1.setMargins(0, 0, arrowRight.getLayoutParams().width, 0);
        rightTitleLayout.setLayoutParams(lp1);

        titleViews = new TextView[titles.length];
        sortStates = new int[titles.length];
        selectedColumn = -1;
        // Integer division, and titles must be non-empty. Example: rightWidth 1200 with 5 titles
        // gives 240 per column.
        columnWidth = rightWidth / titles.length;
        for (int i = 0; i < titles.length; i++) {
            titleViews[i] = new TextView(getContext());
            // With fenhongType and more than five titles, the sixth column is 10 px wider and
            // keeps 10 dp of right padding instead of 20 dp.
            if (fenhongType && titles.length > 5 && i == 5) {
                ViewGroup.LayoutParams lpss = new ViewGroup.LayoutParams(columnWidth + 10, height);
                titleViews[i].setLayoutParams(lpss);
                titleViews[i].setPadding(0, 0, DensityUtil.dpToPx(10.0F), 0);
            } else {
                titleViews[i].setPadding(0, 0, DensityUtil.dpToPx(20.0F), 0);
                ViewGroup.LayoutParams lpss = new ViewGroup.LayoutParams(columnWidth, height);
                titleViews[i].setLayoutParams(lpss);
            }
            titleViews[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            titleViews[i].setText(titles[i]);
            titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
            titleViews[i].setTextColor(getResources().getColor(R.color.color_FF8E8E8E));
            final int col = i;
            titleViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleClickListener != null) {
                        // The state is advanced and reported before message 101 is posted. The
                        // header's look changes asynchronously afterwards.
                        sortStates[col] = nextSortState(sortStates[col]);
                        titleClickListener.onSortChanged(col, sortStates[col]);
                        Message msg = uiHandler.obtainMessage(101);
                        msg.arg1 = col;
                        msg.sendToTarget();
                    }
                }
            });
            rightTitleLayout.addView(titleViews[i], i);
        }
    }

    /**
     * 设置数据列表适配器
     * 
     * @param adapter
     *            数据列表适配器
     * @param footerView
     *            列表底部布局
     */
    public void setAdapter(TableRowBaseAdapter adapter, View footerView) {
        // An adapter is set only when none exists yet or a footer comes with it. A later call with
        // a null footer is ignored. Each non-null footer is added as one more footer view.
        if (dataAdapter == null || footerView != null) {
            dataAdapter = adapter;
            if (footerView != null) {
                contentListView.addFooterView(footerView);
                this.footerView = footerView;
            }
            contentListView.setAdapter(adapter);
        }
    }

    public void setPullToRefreshEnable(boolean enable) {
        if (contentListView != null) {
            contentListView.setHeaderRefreshEnabled(enable);
        }
    }

    /**
     * 选定位置
     * 
     * @param i
     */
    public void setSelectPosition(int i) {
        // The position is given in ListView positions, so header views count.
        contentListView.setSelection(i);
    }

    public void setOnVerticalScrollDataChangeListener(VerticalScrollDataListener l) {
        // Reported only when scrolling comes to rest on a new first position.
        this.verticalScrollDataListener = l;
    }

    /**
     * 设置数据表格项点击监听器
     * 
     * @param l
     *            表格项点击事件监听器
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        // Receives positions already shifted past the header.
        itemClickListener = l;
    }

    /**
     * 设置数据表格项长按事件监听器
     * 
     * @param listener
     *            表格项点击事件监听器
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * 设置排序类型点击监听器，响应排序状态改变
     * 
     * @param l
     *            排序类型点击监听器
     */
    public void setOnTitleItemClickListener(TitleClickListener l) {
        titleClickListener = l;
    }

    /**
     * 获取下一个排序状态
     * 
     * @param state
     *            当前的排序状态: 0 未选中, 1 或 -1 为排序方向
     * @return 下一个排序状态
     */
    private int nextSortState(int state) {
        // With ascending, clicks cycle 0 → -1 → 1 → 0. Without it, the first click gives 1, after
        // which clicks alternate -1 and 1 and never return to 0. Any other value is returned
        // unchanged.
        int ns = -1;
        // 切换排序状态
        if (state == 1) {
            // 支持正逆序的还原至未选中状态
            if (ascending) {// 顺逆序的
                ns = 0;
            } else {
                ns = -1;
            }
        } else if (state == 0) {
            // 原来是未选中，支持正逆序的变为-1，否则为1
            if (ascending) {// 顺逆序的
                ns = -1;
            } else {
                ns = 1;
            }
        } else {
            // 原来为-1的变为1，其他状态保持不变
            if (state == -1) {
                ns = 1;
            } else {
                ns = state;
            }
        }
        return ns;
    }

    /**
     * 设置列表的 下拉刷新，上拉加载的监听器
     * 
     * @param listener
     */
    public void setOnRefreshDataListener(RefreshListener listener) {
        // The callbacks read the field when they fire, so they use whatever listener was set last.
        // The list's onRefresh2 maps to onRefresh.
        this.refreshListener = listener;
        contentListView.setOnRefreshListener(new SBPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh2() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 外部的listview的刷新监听器
     */
    private RefreshListener refreshListener;

    /**
     * 显示header
     */
    public void showHeaderRefresh() {
        if (contentListView != null) {
            contentListView.refresh();
        }
    }

    /**
     * 隐藏header
     */
    public void hideHeaderRefresh() {
        if (contentListView != null) {
            contentListView.refreshComplete();
        }
    }

    /**
     * 显示footer
     */
    public void showFooterLoading() {
        if (contentListView != null) {
            contentListView.startFooterLoading();
        }
    }

    /**
     * 隐藏footer
     */
    public void hideFooterLoading() {
        if (contentListView != null) {
            contentListView.hideFooterLoading();
        }
    }

    /**
     * 刷新完成，有更多数据
     */
    public void onRefreshComplete() {
        if (contentListView != null) {
            contentListView.showFooterLoading();
        }
    }

    /**
     * 设置左侧标题,同时移除右侧的排序状态
     */
    public void setLeftTitleViewContent(@NonNull String content) {
        // Works like message 100 but runs synchronously and also replaces the text. It needs
        // setTitles to have created leftTitleView.
        leftTitleView.setText(content);
        leftTitleSelected = true;
        leftTitleView.setTextColor(getResources().getColor(R.color.color_3381E3));
        // 改变左侧标题文字颜色，右边标题归位
        if (selectedColumn != -1) {
            sortStates[selectedColumn] = 0;
            titleViews[selectedColumn].setTextColor(getResources().getColor(R.color.color_FF8E8E8E));
            titleViews[selectedColumn].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            selectedColumn = -1;
        }
    }

    public void rotateArrow(boolean isDown) {
        // Does nothing unless setTitles created the arrow, which happens only with ascending. Down
        // turns it from 0° to 180°; up turns it from -180° to 0°, each over 300 ms.
        if (arrowDown != null) {
            ObjectAnimator animator;
            if (isDown) {
                animator = ObjectAnimator.ofFloat(arrowDown, "rotation", 0, 180);
            } else {
                animator = ObjectAnimator.ofFloat(arrowDown, "rotation", -180, 0);
            }
            animator.setDuration(300);
            animator.start();
        }
    }
}
