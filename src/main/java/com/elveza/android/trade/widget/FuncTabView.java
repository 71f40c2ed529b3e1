/*
 * Builds one equal-width, centered TextView per function entry in a horizontal row, and a tap
 * passes the entry's url to CustomURL.handle. The height and top margin setters only change fields
 * that setData reads while building the row, so they must be called before setData to take effect.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.util.CustomURL;
import com.elveza.home.config.FuncConfig;

import java.util.List;

/**
 * A row of function entries; a tap opens the entry's link.
 */
public class FuncTabView extends LinearLayout {

    /**
     * Height given to every entry's layout params; it wraps content until setmHeightForViewPager
     * sets it.
     */
    private int itemHeight = LayoutParams.WRAP_CONTENT;
    private int topMargin;

    public FuncTabView(Context context) {
        this(context, null);
    }

    public FuncTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setmHeightForViewPager(int height) {
        this.itemHeight = height;
    }

    public void setmTopMarginForViewPager(int margin) {
        this.topMargin = margin;
    }

    public void setData(List<FuncConfig.FuncItem> items) {
        // Clears earlier entries first, so each call replaces the whole row; a null list leaves
        // the row empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        for (final FuncConfig.FuncItem item : items) {
            TextView view = new TextView(getContext());
            view.setText(item.title);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries with a null or empty url are shown but do nothing when tapped.
                    if (item.url != null && item.url.length() > 0) {
                        CustomURL.handle(item.url);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so four entries each get a quarter of
            // the width.
            LayoutParams params = new LayoutParams(0, itemHeight, 1);
            params.topMargin = topMargin;
            addView(view, params);
        }
    }
}
