/*
 * A row of equal-width text tabs that choose the sort order of a list. setSortItems builds one
 * TextView per SortItem, in order, and makes the first one current. A click goes through select,
 * which updates the current item and its direction, redraws every tab with showTabs and tells the
 * listener. The direction lives in the SortItem objects, so it lasts as long as the same items are
 * in use.
 */
package com.elveza.android.porfolio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.porfolio.R;

import skin.lib.SkinManager;

/**
 * The tabs that order a list of portfolios. The first tab is chosen at first; tapping a sortable
 * tab chooses it in its own direction, tapping the chosen one turns its direction.
 */
public class PfSortTabView extends LinearLayout {

    public interface OnSortChangeListener {
        void onSortChanged(SortItem item);
    }

    /** A tab: its name, whether it orders descending, the column it orders by and its kind (0 fixed order, 2 sortable). */
    public static class SortItem {
        private final String name;
        private final boolean defaultDesc;
        private final int column;
        private final int sortType;
        /**
         * Mutable direction, reset to defaultDesc whenever the tab becomes current coming from
         * another tab.
         */
        private boolean desc;

        public SortItem(String name, boolean isDesc, int column, int sortType) {
            this.name = name;
            this.defaultDesc = isDesc;
            this.desc = isDesc;
            this.column = column;
            this.sortType = sortType;
        }

        public String getName() {
            return name;
        }

        public boolean isDesc() {
            return desc;
        }

        boolean isSortable() {
            return sortType != 0;
        }
    }

    private SortItem[] items = new SortItem[0];
    private SortItem current;
    private OnSortChangeListener listener;

    public PfSortTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public PfSortTabView setSortItems(SortItem... items) {
        this.items = items;
        // An empty array leaves no current tab, so getCurrentSort then returns null.
        current = items.length > 0 ? items[0] : null;
        removeAllViews();
        for (final SortItem item : items) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 20, 0, 20);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item);
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showTabs();
        return this;
    }

    public void setOnItemClickListener(OnSortChangeListener listener) {
        this.listener = listener;
    }

    public SortItem getCurrentSort() {
        return current;
    }

    private void select(SortItem item) {
        // Tapping the current tab flips its direction; a fixed tab (sortType 0) returns early, so
        // there is no redraw and no listener call.
        if (item == current) {
            if (!item.isSortable()) {
                return;
            }
            item.desc = !item.desc;
        } else {
            // Switching tabs starts the new one in its default direction: a descending tab flipped
            // to ↑, left, and then chosen again shows ↓.
            item.desc = item.defaultDesc;
            current = item;
        }
        showTabs();
        if (listener != null) {
            listener.onSortChanged(item);
        }
    }

    private void showTabs() {
        for (int i = 0; i < items.length; i++) {
            SortItem item = items[i];
            // Child i matches items[i] because setSortItems cleared the views and added them in
            // the array's order.
            TextView tab = (TextView) getChildAt(i);
            boolean chosen = item == current;
            // Only the current sortable tab gets an arrow, ↓ for descending and ↑ for ascending.
            tab.setText(chosen && item.isSortable() ? item.name + (item.desc ? "↓" : "↑") : item.name);
            tab.setTextColor(SkinManager.getResources().getColor(chosen ? R.color.em_skin_color_24 : R.color.em_skin_color_13));
        }
    }
}
