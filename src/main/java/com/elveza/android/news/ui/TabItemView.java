/*
 * Builds one tab as a frame holding a centred title and a small red dot in its top right corner.
 * The owner sets the tab's page index and title together and toggles the dot, while the title's
 * colour follows the view's selected state.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tab of a sliding tab bar: its page index, its title (stronger while selected) and a red dot
 * for unread items.
 */
public class TabItemView extends FrameLayout {
    private final TextView titleView;
    private final View redDot;
    private int index;

    public TabItemView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setGravity(Gravity.CENTER);
        // The first colour applies while the view is selected and the second in every other state,
        // so selecting the tab recolours its title with no further call.
        titleView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.rgb(234, 85, 4), Color.rgb(51, 51, 51)}));
        titleView.setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), (int) (8 * density));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        redDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redDot.setBackgroundDrawable(dot);
        redDot.setVisibility(GONE);
        // The 6 dp side is turned into pixels by the screen density, for example 18 pixels at
        // density 3; the dot stays hidden until setRedDotImgVisibility shows it.
        int size = (int) (6 * density);
        addView(redDot, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
    }

    public void setIndexAndTitle(int index, String title) {
        this.index = index;
        titleView.setText(title);
    }

    public int getIndex() {
        return index;
    }

    /** View.VISIBLE, INVISIBLE or GONE. */
    public void setRedDotImgVisibility(int visibility) {
        redDot.setVisibility(visibility);
    }
}
