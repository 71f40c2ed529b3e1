package com.elveza.android.hk.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.trade.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs of equal width, one selected: each tab is a cell of its layout (a text with id
 * tab_text and an indicator with id tab_indicator, whose background shows whether the tab is
 * selected). Tapping a tab selects it and tells the {@link TabListener}.
 */
public class TabLayoutView extends LinearLayout {

    /** A tab: its place, title and the look of its indicator. */
    public static class TabItem {
        public int index;
        public String title;
        public int layoutResId;
        public int selectedResId;
        public int unselectedResId;
        public int textSizePx;
        public View view;
    }

    public static class TabItemFactory {
        private TabItemFactory() {
        }

        public static TabItem create(int layoutResId, String title, int selectedResId, int unselectedResId, int textSizePx) {
            TabItem item = new TabItem();
            item.layoutResId = layoutResId;
            item.title = title;
            item.selectedResId = selectedResId;
            item.unselectedResId = unselectedResId;
            item.textSizePx = textSizePx;
            return item;
        }
    }

    public interface TabListener {
        void onTabSelected(TabItem tabItem);

        void onTabUnselected(TabItem tabItem);
    }

    /** A listener told only of the tab selected. */
    public abstract static class OnTabSelectedListener implements TabListener {
        @Override
        public void onTabUnselected(TabItem tabItem) {
        }
    }

    private static final int SELECTED = 0xFF4A90E2;
    private static final int UNSELECTED = 0xFF333333;

    private final List<TabItem> tabs = new ArrayList<TabItem>();
    private TabListener listener;
    private int currentIndex = -1;

    public TabLayoutView(Context context) {
        this(context, null);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(final TabItem item) {
        item.index = tabs.size();
        item.view = LayoutInflater.from(getContext()).inflate(item.layoutResId, this, false);
        TextView text = (TextView) item.view.findViewById(R.id.tab_text);
        text.setText(item.title);
        if (item.textSizePx > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSizePx);
        }
        item.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item.index, true);
            }
        });
        addView(item.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabs.add(item);
        paint(item, item.index == currentIndex);
    }

    /** Tabs of these titles, each made from the layout with its indicator looks. */
    public void setTabs(String[] titles, int layoutResId, int selectedResId, int unselectedResId, int textSizePx) {
        removeAllViews();
        tabs.clear();
        currentIndex = -1;
        for (String title : titles) {
            addTab(TabItemFactory.create(layoutResId, title, selectedResId, unselectedResId, textSizePx));
        }
    }

    /** Tabs of these titles in the trade pages' look: a title over a line, blue when selected. */
    public void setStandardTabs(String[] titles) {
        setTabs(titles, R.layout.view_tab_bottom_line, R.drawable.trade_tab_selected_indicator_bg,
                R.drawable.trade_tab_unselected_indicator_bg,
                (int) getResources().getDimension(R.dimen.font_size_normalest));
    }

    public void setTabListener(TabListener listener) {
        this.listener = listener;
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentIndex(int index) {
        select(index, false);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public TabItem getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void select(int index, boolean notify) {
        if (index < 0 || index >= tabs.size() || index == currentIndex) {
            return;
        }
        TabItem old = getTabAt(currentIndex);
        currentIndex = index;
        if (old != null) {
            paint(old, false);
            if (notify && listener != null) {
                listener.onTabUnselected(old);
            }
        }
        TabItem now = tabs.get(index);
        paint(now, true);
        if (notify && listener != null) {
            listener.onTabSelected(now);
        }
    }

    private void paint(TabItem item, boolean selected) {
        TextView text = (TextView) item.view.findViewById(R.id.tab_text);
        text.setTextColor(selected ? SELECTED : UNSELECTED);
        View indicator = item.view.findViewById(R.id.tab_indicator);
        if (indicator != null) {
            indicator.setBackgroundResource(selected ? item.selectedResId : item.unselectedResId);
        }
    }
}
