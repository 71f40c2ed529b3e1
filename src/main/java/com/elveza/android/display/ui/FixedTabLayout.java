/*
 * Builds a horizontal row of equal-width text tabs from an array of titles. A tab click goes
 * through setSelectedPosition, which recolours every tab and then reports a fresh TabItem to the
 * listener. The titles array and the selected index are shared state: setTabs replaces both and
 * clears the selection. No tab is highlighted and no event fires until setSelectedPosition is
 * called with a valid index.
 */
package com.elveza.android.display.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs that share its width; the selected one is highlighted and the listener is told
 * of each selection.
 */
public class FixedTabLayout extends LinearLayout {

    public interface TabSelectedListener {
        void onTabSelected(TabItem tabItem);
    }

    /** One tab: its position and title. */
    public static class TabItem {
        private final int position;
        private final String title;

        TabItem(int position, String title) {
            this.position = position;
            this.title = title;
        }

        public int getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }
    }

    private static final int SELECTED = Color.rgb(0xEA, 0x55, 0x04);
    private static final int NORMAL = Color.rgb(0x99, 0x99, 0x99);

    private TabSelectedListener listener;
    private String[] tabs = new String[0];
    /**
     * -1 means no tab is selected and is never a valid position, so the first valid selection
     * always passes the equality check.
     */
    private int selected = -1;

    public FixedTabLayout(Context context) {
        this(context, null);
    }

    public FixedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(String[] titles) {
        removeAllViews();
        tabs = titles;
        // Reset because the tabs are new: selecting the former index again must still colour the
        // tab and notify the listener.
        selected = -1;
        for (int i = 0; i < titles.length; i++) {
            // A final copy of the loop index for the click listener to capture, so each tab
            // selects its own position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(NORMAL);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, e.g. four tabs in 400px get 100px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnTabSelectedListener(TabSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selected;
    }

    /** Selects the tab and tells the listener, unless it is already the selected one. */
    public void setSelectedPosition(int position) {
        // Out-of-range indexes and the current one return silently, e.g. with 3 tabs, -1 and 3 do
        // nothing, and tapping the selected tab does not notify again.
        if (position < 0 || position >= tabs.length || position == selected) {
            return;
        }
        selected = position;
        // Every child must be a TextView as made by setTabs, or the cast fails.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED : NORMAL);
        }
        if (listener != null) {
            listener.onTabSelected(new TabItem(position, tabs[position]));
        }
    }
}
