package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs of the forum's screens: a tap on another tab selects it and tells the checked
 * listener; a tap on the selected one tells the current-position listener. Subclasses draw the
 * selected tab.
 */
public abstract class GubaTabBarBase extends LinearLayout {

    public interface CheckedChangedListener {
        void onCheckedChanged(View view, int position);
    }

    private CheckedChangedListener checkedListener;
    private CheckedChangedListener currentListener;
    protected int current = -1;

    public GubaTabBarBase(Context context) {
        this(context, null);
    }

    public GubaTabBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initTabs(String[] names) {
        removeAllViews();
        current = -1;
        for (int i = 0; i < names.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemClicked(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            styleTab(tab, false);
        }
    }

    public void setOnCheckedChangedListener(CheckedChangedListener listener) {
        this.checkedListener = listener;
    }

    public void setOnCurrentPositionClickListener(CheckedChangedListener listener) {
        this.currentListener = listener;
    }

    public int getCurrentPosition() {
        return current;
    }

    /** Selects the tab as a tap on it does. */
    public void setItemClicked(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        if (position == current) {
            if (currentListener != null) {
                currentListener.onCheckedChanged(tab, position);
            }
            return;
        }
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            styleTab((TextView) getChildAt(i), i == position);
        }
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(tab, position);
        }
    }

    /** Draws a tab as selected or not. */
    protected abstract void styleTab(TextView tab, boolean selected);
}
