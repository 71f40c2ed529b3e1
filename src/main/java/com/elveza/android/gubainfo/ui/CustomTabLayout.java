package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.elveza.android.gubalib.R;

/**
 * The tabs of a user's home page: scrollable when they do not fit, the chosen one in the forum's
 * red with a red line under it.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int normal = getResources().getColor(R.color.guba_text_content);
        int chosen = getResources().getColor(R.color.guba_like_on);
        setTabTextColors(normal, chosen);
        setSelectedTabIndicatorColor(chosen);
        setTabMode(MODE_SCROLLABLE);
        setTabGravity(GRAVITY_FILL);
    }
}
