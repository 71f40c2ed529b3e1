package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of a stock table: one cell per column. A tap on a sortable column sorts by it,
 * descending first (state 2), then ascending (state 1) on the next tap; the listener is told the
 * column and its next state, and the column shows an arrow. With horizontal scrolling on, the
 * columns have fixed widths (px) and the header container is moved sideways with the rows; off,
 * the widths are weights that share out the bar.
 */
public class SortableTitleBar extends LinearLayout {

    public static final int STATE_NONE = 0;
    public static final int STATE_ASC = 1;
    public static final int STATE_DESC = 2;

    public interface SortTabClickListener {
        void onTabItemClick(SortItem item, int nextState);
    }

    /** One column: its title, whether it sorts, its width (px, or a weight) and text gravity. */
    public static class SortItem {
        private final String title;
        private boolean sortable;
        private final int width;
        private final int gravity;
        private int paddingLeft;
        private int paddingRight;
        private boolean clickable = true;
        private String sortField;
        TextView view;

        public SortItem(String title, boolean sortable, int width, int gravity) {
            this.title = title;
            this.sortable = sortable;
            this.width = width;
            this.gravity = gravity;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSortable() {
            return sortable && clickable;
        }

        public SortItem setPadding(int left, int right) {
            paddingLeft = left;
            paddingRight = right;
            return this;
        }

        public SortItem setHorizontalPadding(int left, int right) {
            return setPadding(left, right);
        }

        public SortItem setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public SortItem setSortable(boolean sortable) {
            this.sortable = sortable;
            return this;
        }

        /** The server's name of the column's sort field, or null. */
        public String getSortField() {
            return sortField;
        }

        public SortItem setSortField(String sortField) {
            this.sortField = sortField;
            return this;
        }
    }

    private final TableItemContainer headerContainer;
    private final List<SortItem> items = new ArrayList<>();
    private boolean horizontalScrollEnable;
    private SortTabClickListener listener;
    private SortItem currentItem;
    private int currentState = STATE_NONE;
    private SortItem lastSuccessItem;
    private int lastSuccessState = STATE_NONE;

    public SortableTitleBar(Context context) {
        this(context, null);
    }

    public SortableTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x22, 0x24, 0x2a));
        headerContainer = new TableItemContainer(context);
        headerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHorizontalScrollEnable(boolean enable) {
        horizontalScrollEnable = enable;
    }

    public void setOnTabItemClickListener(SortTabClickListener listener) {
        this.listener = listener;
    }

    /** The container of the column cells, moved sideways with the table's rows. */
    public LinearLayout getHeaderContainer() {
        return headerContainer;
    }

    public List<SortItem> getItems() {
        return items;
    }

    /** Appends the columns. */
    public void addItems(SortItem... columns) {
        for (final SortItem item : columns) {
            TextView cell = new TextView(getContext());
            cell.setText(item.title);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            cell.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            cell.setGravity(item.gravity | Gravity.CENTER_VERTICAL);
            cell.setSingleLine(true);
            cell.setPadding(item.paddingLeft, 0, item.paddingRight, 0);
            LayoutParams lp = horizontalScrollEnable
                    ? new LayoutParams(item.width, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(0, LayoutParams.MATCH_PARENT, item.width);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            item.view = cell;
            items.add(item);
            headerContainer.addView(cell, lp);
        }
    }

    public void setItems(SortItem... columns) {
        addItems(columns);
    }

    public void setSortItems(SortItem... columns) {
        addItems(columns);
    }

    public void setColumns(SortItem... columns) {
        addItems(columns);
    }

    private void onItemClick(SortItem item) {
        if (!item.isSortable()) {
            return;
        }
        int next = item == currentItem && currentState == STATE_DESC ? STATE_ASC : STATE_DESC;
        showState(item, next);
        if (listener != null) {
            listener.onTabItemClick(item, next);
        }
    }

    public SortItem getCurrentItem() {
        return currentItem;
    }

    public int getCurrentState() {
        return currentState;
    }

    public SortItem getLastSuccessItem() {
        return lastSuccessItem;
    }

    public int getLastSuccessIndicatorState() {
        return lastSuccessState;
    }

    /** Keeps the column and state as the last ones whose data loaded. */
    public void commitState(SortItem item, int state) {
        lastSuccessItem = item;
        lastSuccessState = state;
    }

    public void saveSuccessState(SortItem item, int state) {
        commitState(item, state);
    }

    /** Shows the column and state again, as after a failed load. */
    public void restoreState(SortItem item, int state) {
        showState(item, state);
    }

    private void showState(SortItem item, int state) {
        currentItem = item;
        currentState = item == null ? STATE_NONE : state;
        for (SortItem each : items) {
            String arrow = each != item || state == STATE_NONE ? "" : state == STATE_DESC ? "↓" : "↑";
            each.view.setText(each.title + arrow);
        }
    }
}
