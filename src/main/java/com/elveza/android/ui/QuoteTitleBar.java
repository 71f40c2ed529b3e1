/*
 * Lays out a title row as a weighted left spacer, two fixed tabs and a weighted right container
 * holding the search text. Because the spacer and the container have equal weight, the tabs stay
 * centred. A tab tap goes through selectTab, which recolours the tabs when the index is valid and
 * always passes the index on to the listener. The search button's clicks go to whatever listener
 * is set with setOnSearchClickListener.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.stock.R;

/**
 * 行情主页的标题栏：中间两个 tab（行情、选股），右边搜索按钮。selectTab 选中一个 tab 并通知 OnTabClickListener。
 */
public class QuoteTitleBar extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    /**
     * Index 0 and 1 match the order of the titles array in the constructor.
     */
    private final TextView[] tabs = new TextView[2];
    private final TextView searchButton;
    private OnTabClickListener onTabClickListener;
    /**
     * -1 means neither tab is selected, so the constructor's updateTabs call colours both tabs as
     * unselected.
     */
    private int selectedIndex = -1;

    public QuoteTitleBar(Context context) {
        this(context, null);
    }

    public QuoteTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.quote_title_bar_bg));
        int padding = dp(12);

        View left = new View(context);
        // Width 0 and weight 1, matching the right container, so the leftover width is split
        // evenly on both sides of the tabs; its height is 1 px.
        addView(left, new LayoutParams(0, 1, 1));

        int[] titles = {R.string.quote_title_tab_quote, R.string.quote_title_tab_stock_pick};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabs[i] = tab;
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        searchButton = new TextView(context);
        searchButton.setText(R.string.quote_title_search);
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        searchButton.setTextColor(getResources().getColor(R.color.quote_title_text));
        searchButton.setGravity(Gravity.CENTER);
        searchButton.setPadding(padding, 0, padding, 0);
        right.addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The search text is right-aligned inside this weighted container, so its width does not
        // shift the tabs.
        addView(right, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        updateTabs();
    }

    private int dp(float dp) {
        // Converts dp to pixels with the current display density, truncating the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void setOnSearchClickListener(OnClickListener listener) {
        searchButton.setOnClickListener(listener);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * An index outside the tabs selects nothing, but the listener still hears of it.
     */
    public void selectTab(int index) {
        // Selecting the tab that is already selected recolours again and still calls the listener.
        if (index >= 0 && index < tabs.length) {
            selectedIndex = index;
            updateTabs();
        }
        if (onTabClickListener != null) {
            onTabClickListener.onTabClick(index);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.length; i++) {
            // Colours are read from resources on each update, so a change in resources applies at
            // the next update.
            tabs[i].setTextColor(getResources().getColor(i == selectedIndex ? R.color.quote_title_text
                    : R.color.quote_title_text_unselected));
        }
    }
}
