/*
 * Builds a horizontal row of equal-width TextView tabs from an array of titles and keeps one
 * checked index. A tap on a tab, or a call to setItemClicked, stores the index, calls
 * onTabsChanged to restyle the tabs, and then calls the listener. Subclasses override
 * onTabsChanged to change how the checked tab looks.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs, one checked at a time; checking a tab (by a tap or by code) tells the
 * listener its index.
 */
public class GubaTabBarBase extends LinearLayout {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(View v, int index);
    }

    private OnCheckedChangedListener listener;
    /**
     * In sp; kept so that tabs built later by setTabTitles get the size last set.
     */
    private float textSize = 14;
    /**
     * -1 means no tab is checked; setTabTitles does not reset it.
     */
    protected int checked = -1;

    public GubaTabBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTextSize(float sp) {
        textSize = sp;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public void setTabTitles(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemClicked(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Called so a subclass can restyle the new tabs before any tab is tapped.
        onTabsChanged();
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    /** Checks the tab at the index and tells the listener. */
    public void setItemClicked(int index) {
        // An index outside the tabs is ignored and the listener is not called; checking the tab
        // that is already checked still calls the listener.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        checked = index;
        onTabsChanged();
        if (listener != null) {
            listener.onCheckedChanged(getChildAt(index), index);
        }
    }

    /** Shows which tab is checked. */
    protected void onTabsChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == checked);
        }
    }
}
