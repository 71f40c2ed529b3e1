/*
 * Builds a horizontal row of equally weighted, centered title TextViews from HeadItems, each with
 * an optional icon on its right and a click listener. setTitles and its aliases setHeaders,
 * setHeaderTexts and setColumnTitles wrap plain strings into HeadItems through HeadItemBuilder,
 * and all of them end in setHeadItems. The text color is kept in a field, so it holds for rows
 * built later and is also pushed to titles already shown.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The column titles over a trade list; a title may carry an icon and be tapped.
 */
public class ListHeadView extends LinearLayout {

    /** A column title. */
    public static class HeadItem {
        public String title;
        /**
         * Drawable resource id drawn to the right of the title; 0 means no icon.
         */
        public int iconId;
        public OnClickListener onClickListener;

        public HeadItem(String title) {
            this.title = title;
        }
    }

    /** Makes column titles from their texts. */
    public static class HeadItemBuilder {
        public static List<HeadItem> build(String[] titles) {
            List<HeadItem> items = new ArrayList<HeadItem>();
            for (String title : titles) {
                items.add(new HeadItem(title));
            }
            return items;
        }
    }

    /**
     * Color that setHeadItems gives new titles; setTextColor replaces it.
     */
    private int textColor = 0xFF999999;

    public ListHeadView(Context context) {
        this(context, null);
    }

    public ListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setHeadItems(List<HeadItem> items) {
        removeAllViews();
        // 8 dp of padding converted to pixels, e.g. 16 px at density 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (HeadItem item : items) {
            TextView view = new TextView(getContext());
            view.setText(item.title);
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad, pad, pad, pad);
            view.setTextColor(textColor);
            // Only a nonzero id adds an icon, placed right of the text at its intrinsic size.
            if (item.iconId != 0) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.iconId, 0);
            }
            view.setOnClickListener(item.onClickListener);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setTitles(String[] titles) {
        setHeadItems(HeadItemBuilder.build(titles));
    }

    public void setHeaders(String[] titles) {
        setTitles(titles);
    }

    /**
     * Goes through setColumnTitles, which ends in setTitles like the other aliases.
     */
    public void setHeaderTexts(String[] titles) {
        setColumnTitles(titles);
    }

    public void setColumnTitles(String[] titles) {
        setTitles(titles);
    }

    /**
     * Stores the color for later rows and also recolors the titles already built.
     */
    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }
    }
}
