/*
 * Supplies the tab bar's look. The base class calls styleTab for each tab, unselected when the
 * tabs are built, and again for every tab on each change of selection.
 */
package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elveza.android.gubalib.R;

/** Tabs drawn as joined boxes: the selected one filled. */
public class GubaTabBarRect extends GubaTabBarBase {

    public GubaTabBarRect(Context context) {
        super(context);
    }

    public GubaTabBarRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void styleTab(TextView tab, boolean selected) {
        // The text color and background switch together, so a tab never mixes the two looks.
        tab.setTextColor(getResources().getColor(selected ? R.color.guba_white : R.color.guba_text_link));
        tab.setBackgroundResource(selected ? R.drawable.guba_tab_rect_selected : R.drawable.guba_tab_rect_normal);
    }
}
