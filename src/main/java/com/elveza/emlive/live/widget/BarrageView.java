/*
 * Shows incoming comment lines in a fixed number of stacked white TextView lanes, each lane
 * holding only the latest line written to it. Lanes are created lazily by add, trimmed by
 * setChildCount, and filled in turn through a shared counter that unregisterBarrageManager resets.
 */
package com.elveza.emlive.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The room's flying comments (barrage): the latest line in each lane.
 */
public class BarrageView extends LinearLayout {

    private int lanes = 2;
    private int next;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setChildCount(int count) {
        lanes = count;
        while (getChildCount() > lanes) {
            removeViewAt(getChildCount() - 1);
        }
    }

    public void add(String text) {
        while (getChildCount() < lanes) {
            TextView lane = new TextView(getContext());
            lane.setTextColor(Color.WHITE);
            addView(lane);
        }
        ((TextView) getChildAt(next % lanes)).setText(text);
        next++;
    }

    /** Clears the lanes (the room is left). */
    public void unregisterBarrageManager() {
        removeAllViews();
        next = 0;
    }
}
