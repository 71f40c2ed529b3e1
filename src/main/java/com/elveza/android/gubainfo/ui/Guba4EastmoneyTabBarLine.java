package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elveza.android.gubalib.R;

/** The tabs of a stock's forum page: the selected one in red over a red line. */
public class Guba4EastmoneyTabBarLine extends GubaTabBarBase {

    public Guba4EastmoneyTabBarLine(Context context) {
        super(context);
    }

    public Guba4EastmoneyTabBarLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void styleTab(TextView tab, boolean selected) {
        tab.setTextColor(getResources().getColor(selected ? R.color.guba_like_on : R.color.guba_text_content));
        tab.setBackgroundResource(selected ? R.drawable.guba_tab_line_selected : 0);
    }
}
