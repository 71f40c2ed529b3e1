/*
 * Builds a quote table with a 32dp header and a pull-to-refresh list below it. The header has a
 * fixed name title on the left and a row of column titles inside a HorizontalScrollView. Any
 * change to the header scroll position goes through applyScroll, which passes the offset to the
 * adapter and to the visible TableItemView rows. A horizontal drag on the list is intercepted and
 * turned into a header scroll, so the header is the one place the offset comes from. Call
 * setColumnWidths and setColumns (in either order) before the titles get their widths. Title
 * clicks cycle the sort, rebuild the header and notify titleListener; setSortState sets the sort
 * from outside with no callback.
 */
package com.elveza.android.stocktable.ui.view.table;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.stock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情表：表头（左边固定的名称列，右边可横向滚动的各列）加可下拉刷新的列表。点击列头依次切换 降序 → 升序 → 默认顺序；
 * 在列表上横向拖动与表头一起滚动各数值列。各监听器的方法名有几种写法，每个事件都会调用同一事件的所有写法。
 */
public class UnitaryTableView extends LinearLayout {

    /** 表头中的一列：id（即 keyId）、名称和排序状态（clickState 0 不排序、1 降序、2 升序）。 */
    public static class ColumnInfo {
        public final int id;
        /**
         * Always equal to id; setSortState finds the sorted column by comparing keyId.
         */
        public final int keyId;
        public final String name;
        /**
         * Written by onColumnClicked and setSortState; buildHeader reads it to choose the arrow
         * and the title colour.
         */
        private int clickState;

        public ColumnInfo(int id, String name) {
            this.id = id;
            this.keyId = id;
            this.name = name;
        }

        public int getClickState() {
            return clickState;
        }

        /**
         * 1 for descending, 0 for ascending, -1 for no sort.
         */
        public int getSortOrder() {
            // For example, clickState 1 gives 1 and 2 gives 0; 0, or any other value setSortState
            // stored, gives -1.
            return clickState == 1 ? 1 : clickState == 2 ? 0 : -1;
        }
    }

    /**
     * Every method has an empty default, so a listener overrides only the ones it wants. When a
     * click returns a column to the default order, the three no-argument methods are called;
     * otherwise the two that take the column are called.
     */
    public interface OnTitleItemClickListener {
        default void onTitleReset() {
        }

        default void onTitleItemClick() {
        }

        default void onSortReset() {
        }

        default void onTitleItemClick(ColumnInfo column) {
        }

        default void onSortChanged(ColumnInfo column) {
        }
    }

    /**
     * Told when a scroll starts and stops: onScrollStateChanged with true while the table scrolls,
     * the others with true once it rests, when its rows may update again.
     */
    public interface OnHorizontalScrollListener {
        default void onHorizontalScroll(boolean idle) {
        }

        default void onScrollStateChanged(boolean scrolling) {
        }
    }

    /**
     * onScrollChanged and onVerticalScroll receive idle, while onScrollStateChanged receives its
     * opposite. The three data-change methods are called together, at rest only.
     */
    public interface OnVerticalScrollDataChangeListener {
        /** The rows shown have changed after a vertical scroll stopped. */
        default void onDataChanged() {
        }

        default void onDataChange() {
        }

        default void onVerticalScrollDataChange() {
        }

        default void onScrollChanged(boolean idle) {
        }

        default void onScrollStateChanged(boolean scrolling) {
        }

        default void onVerticalScroll(boolean idle) {
        }
    }

    /**
     * Both methods are called by fireRefresh, whether a pull or startRefresh started the refresh.
     */
    public interface OnRefreshDataListener {
        default void onRefreshData() {
        }

        default void onRefresh() {
        }
    }

    private final LinearLayout header;
    private final TextView nameTitle;
    private final HorizontalScrollView headerScroll;
    private final LinearLayout headerColumns;
    private final SwipeRefreshLayout refreshLayout;
    private final ListView listView;
    private final TextView emptyView;
    /**
     * Holds the same ColumnInfo objects the caller passed, so sort changes made here show up in
     * the caller's list too.
     */
    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    private BaseTableAdapter adapter;
    private int firstWidth;
    private int scrollWidth;
    /**
     * scrollWidth split evenly by integer division; for example 302px over 4 columns gives 75px
     * each, and the 2px left over is dropped.
     */
    private int columnWidth;
    /**
     * In pixels; it starts as 14sp and is replaced by each setColumns call.
     */
    private float titleTextSize;
    /**
     * The last header offset, kept so an adapter set later starts at the same position.
     */
    private int scrollX;
    /**
     * Reset on ACTION_DOWN and moved to the current x after each drag step, so each scrollBy
     * applies only the distance since the last event.
     */
    private float downX;
    private float downY;
    private boolean horizontalDrag;
    private final int touchSlop;

    private OnTitleItemClickListener titleListener;
    private OnHorizontalScrollListener horizontalListener;
    private OnVerticalScrollDataChangeListener verticalListener;
    private OnRefreshDataListener refreshListener;

    public UnitaryTableView(Context context) {
        this(context, null);
    }

    public UnitaryTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts 14sp to pixels, because buildHeader sets title sizes with COMPLEX_UNIT_PX.
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        header = new LinearLayout(context);
        header.setBackgroundColor(getResources().getColor(R.color.quote_divider_bar_bg));
        nameTitle = new TextView(context);
        nameTitle.setGravity(Gravity.CENTER_VERTICAL);
        nameTitle.setPadding(dp(12), 0, 0, 0);
        nameTitle.setTextColor(getResources().getColor(R.color.quote_flat));
        header.addView(nameTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Overridden so every header scroll reaches the rows: flings on the header itself,
        // scrollBy from a list drag, and scrollTo from resetScroll.
        headerScroll = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                applyScroll(l);
            }
        };
        headerScroll.setHorizontalScrollBarEnabled(false);
        headerColumns = new LinearLayout(context);
        headerScroll.addView(headerColumns, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Zero width with weight 1, so the scrolling titles take whatever width the name title
        // leaves.
        header.addView(headerScroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));

        FrameLayout body = new FrameLayout(context);
        refreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDividerHeight(1);
        refreshLayout.addView(listView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Pull-to-refresh stays off until setPullToRefreshEnable(true).
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fireRefresh();
            }
        });
        body.addView(refreshLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.quote_table_empty);
        emptyView.setTextColor(getResources().getColor(R.color.quote_flat));
        // Lies over the list in the same FrameLayout and stays hidden until showEmptyView.
        emptyView.setVisibility(GONE);
        body.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Zero height with weight 1 gives the body all the height below the header.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean scrolling;
            // Starts at -1, so the first onScroll that sees rows counts as a change.
            private int shownFirst = -1;
            private int shownCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both touch scrolling and flinging count as scrolling; only SCROLL_STATE_IDLE
                // counts as rest.
                scrolling = scrollState != SCROLL_STATE_IDLE;
                if (!scrolling) {
                    // Records the rows shown at rest, so a following onScroll for the same rows
                    // does not report the change a second time.
                    shownFirst = view.getFirstVisiblePosition();
                    shownCount = view.getChildCount();
                }
                if (verticalListener != null) {
                    verticalListener.onScrollChanged(!scrolling);
                    verticalListener.onScrollStateChanged(scrolling);
                    verticalListener.onVerticalScroll(!scrolling);
                    if (!scrolling) {
                        fireDataChange();
                    }
                }
            }

            /** The rows shown change at rest too: when the list first shows its rows, or gets more or fewer. */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped while scrolling (the idle state change reports instead), when the list
                // is empty, or when the same rows are shown. For example, at rest with first 0 and
                // count 10, a data change that makes count 12 fires once.
                if (scrolling || totalItemCount == 0 || (firstVisibleItem == shownFirst && visibleItemCount == shownCount)) {
                    return;
                }
                // Recorded even when there is no listener, so a listener set later is not told
                // about an old change.
                shownFirst = firstVisibleItem;
                shownCount = visibleItemCount;
                if (verticalListener != null) {
                    fireDataChange();
                }
            }

            // Both callers check verticalListener for null first.
            private void fireDataChange() {
                verticalListener.onDataChanged();
                verticalListener.onDataChange();
                verticalListener.onVerticalScrollDataChange();
            }
        });
    }

    private int dp(float dp) {
        // applyDimension returns a float; the cast truncates it, so 1.5dp at density 3 gives 4px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * firstWidth is the fixed name column, scrollWidth the width of all value columns together,
     * totalWidth the table's width.
     */
    public void setColumnWidths(int firstWidth, int scrollWidth, int totalWidth) {
        this.firstWidth = firstWidth;
        this.scrollWidth = scrollWidth;
        // The width is in pixels. The layout params already exist because the constructor added
        // nameTitle with them.
        nameTitle.getLayoutParams().width = firstWidth;
        nameTitle.requestLayout();
        // Rebuilding recomputes columnWidth from the new scrollWidth.
        buildHeader();
    }

    public void setTitles(String nameTitleText, List<ColumnInfo> columnList, float textSize) {
        setColumns(nameTitleText, columnList, textSize);
    }

    public void setColumns(String nameTitleText, List<ColumnInfo> columnList, float textSize) {
        nameTitle.setText(nameTitleText);
        // textSize is in pixels and is stored so buildHeader sizes the column titles the same way.
        nameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleTextSize = textSize;
        // A null list leaves the header with no columns.
        columns.clear();
        if (columnList != null) {
            columns.addAll(columnList);
        }
        buildHeader();
    }

    private void buildHeader() {
        // Each rebuild replaces every title view, and each new view's click listener is bound to
        // its own ColumnInfo.
        headerColumns.removeAllViews();
        // An empty column list gives width 0 instead of dividing by zero.
        columnWidth = columns.isEmpty() ? 0 : scrollWidth / columns.size();
        for (final ColumnInfo column : columns) {
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            title.setPadding(0, 0, dp(6), 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            String arrow = column.clickState == 1 ? "↓" : column.clickState == 2 ? "↑" : "";
            title.setText(column.name + arrow);
            title.setTextColor(getResources().getColor(column.clickState == 0 ? R.color.quote_flat : R.color.quote_rise));
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColumnClicked(column);
                }
            });
            // LayoutParams here resolves to LinearLayout.LayoutParams, which is what headerColumns
            // needs.
            headerColumns.addView(title, new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Descending, then ascending, then back to the default order; other columns lose their sort.
     */
    private void onColumnClicked(ColumnInfo column) {
        // Cycles 0 → 1 → 2 → 0; for example, clicking a column that is ascending (2) returns it to
        // the default order (0).
        int next = column.clickState == 0 ? 1 : column.clickState == 1 ? 2 : 0;
        // Clears every column first, so at most one column is sorted at a time.
        for (ColumnInfo c : columns) {
            c.clickState = 0;
        }
        column.clickState = next;
        // The header is rebuilt before the listeners run, so the new arrows already show when they
        // are called.
        buildHeader();
        if (titleListener != null) {
            if (next == 0) {
                titleListener.onTitleReset();
                titleListener.onTitleItemClick();
                titleListener.onSortReset();
            } else {
                titleListener.onTitleItemClick(column);
                titleListener.onSortChanged(column);
            }
        }
    }

    /**
     * Shows the header's sort marks: none when isDefault, else clickState on the column keyId.
     */
    public void setSortState(boolean isDefault, int keyId, int clickState) {
        for (ColumnInfo c : columns) {
            // For example, keyId 5 with clickState 2 shows an up arrow on column 5 only; no
            // listener is called.
            c.clickState = !isDefault && c.keyId == keyId ? clickState : 0;
        }
        buildHeader();
    }

    public void refreshTitle() {
        buildHeader();
    }

    /**
     * The adapter receives the offset for rows it binds later, while rows already on screen are
     * updated directly.
     */
    private void applyScroll(int x) {
        scrollX = x;
        if (adapter != null) {
            adapter.setScrollOffset(x);
        }
        // Only children that are TableItemView move; list header views added through setAdapter
        // are left where they are.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof TableItemView) {
                ((TableItemView) child).setScrollOffset(x);
            }
        }
    }

    public void resetScroll() {
        // scrollTo triggers onScrollChanged only when the position changes, so applyScroll(0) is
        // called as well to move rows even when the header is already at 0.
        headerScroll.scrollTo(0, 0);
        applyScroll(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Only touches below the header are taken, since the header scrolls on its own.
                // The move must pass the touch slop and be more horizontal than vertical; for
                // example, with a slop of 8 and a move of dx 20, dy 5, the touch is intercepted.
                if (ev.getY() > header.getBottom() && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    horizontalDrag = true;
                    // Returning true takes the rest of the gesture from the list and routes it to
                    // onTouchEvent.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (horizontalDrag) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Dragging left scrolls the columns forward; for example, downX 200 and x 180
                    // give scrollBy(20).
                    headerScroll.scrollBy((int) (downX - ev.getX()), 0);
                    downX = ev.getX();
                    // Reports scrolling on every move step, and idle once on up or cancel.
                    fireHorizontal(true);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    horizontalDrag = false;
                    fireHorizontal(false);
                    return true;
            }
            // Other actions during a drag, such as extra pointers, are consumed so the list does
            // not see them.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void fireHorizontal(boolean scrolling) {
        if (horizontalListener != null) {
            // onHorizontalScroll receives idle, the opposite of scrolling.
            horizontalListener.onHorizontalScroll(!scrolling);
            horizontalListener.onScrollStateChanged(scrolling);
        }
    }

    private void fireRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefreshData();
            refreshListener.onRefresh();
        }
    }

    /**
     * Shows the adapter's rows, with headerView, when not null, above them.
     */
    public void setAdapter(BaseTableAdapter adapter, View headerView) {
        // A header view is added only while the list has none, so later calls passing another
        // header view do not add it.
        if (headerView != null && listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView);
        }
        setTableViewAdapter(adapter);
    }

    public void attachAdapter(BaseTableAdapter adapter, View headerView) {
        setAdapter(adapter, headerView);
    }

    public void setTableViewAdapter(BaseTableAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            // The new adapter gets the current offset before the list asks it for rows.
            adapter.setScrollOffset(scrollX);
        }
        listView.setAdapter(adapter);
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    /**
     * The view is removed from both the header and the footer list, wherever it was added.
     */
    public void removeAdView(View view) {
        listView.removeHeaderView(view);
        listView.removeFooterView(view);
    }

    public void refresh() {
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectPosition(int position) {
        // Negative positions are clamped to 0.
        listView.setSelection(Math.max(0, position));
    }

    public int getListViewFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    /**
     * The number of rows of rowDp that fit in the screen's height less reservedDp.
     */
    public int calcListHeight(int reservedDp, int rowDp) {
        // For example, a 1920px-high screen at density 3 with reservedDp 100 leaves 1920 - 300 =
        // 1620px; with rowDp 40 (120px) that gives 13 rows.
        int height = getResources().getDisplayMetrics().heightPixels - dp(reservedDp);
        // At least 1 is returned, even when the reserved height fills the screen.
        return Math.max(1, height / dp(rowDp));
    }

    public int getVisibleItemCount(int reservedDp, int rowDp) {
        return calcListHeight(reservedDp, rowDp);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    public void setPullToRefreshEnable(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    public void startRefresh() {
        // SwipeRefreshLayout does not call its refresh listener when refreshing is set in code, so
        // fireRefresh is called here directly.
        refreshLayout.setRefreshing(true);
        fireRefresh();
    }

    public void onRefreshComplete() {
        refreshLayout.setRefreshing(false);
    }

    public void finishRefresh() {
        onRefreshComplete();
    }

    public void setOnTitleItemClickListener(OnTitleItemClickListener listener) {
        this.titleListener = listener;
    }

    public void setOnHorizontalScrollListener(OnHorizontalScrollListener listener) {
        this.horizontalListener = listener;
    }

    public void setOnVerticalScrollDataChangeListener(OnVerticalScrollDataChangeListener listener) {
        this.verticalListener = listener;
    }

    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        this.refreshListener = listener;
    }
}
