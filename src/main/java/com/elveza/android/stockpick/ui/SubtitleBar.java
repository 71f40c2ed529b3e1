/*
 * A horizontal bar with a title that takes the remaining width by weight and an action text at the
 * right. The action stays hidden until setTitleWithAction fills it in and shows it. setTitle alone
 * leaves the action as it was.
 */
package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The title of a section of a page, with an action (such as "更多") on its right. */
public class SubtitleBar extends LinearLayout {

    private final TextView title;
    private final TextView action;

    public SubtitleBar(Context context) {
        this(context, null);
    }

    public SubtitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 10 dp to pixels for the current density (30 px at density 3.0) for the left and
        // right padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Color.rgb(0xDD, 0xDD, 0xDD));
        // Zero width with weight 1 gives the title all the room the action leaves, which keeps the
        // action at the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        action = new TextView(context);
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        action.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        // GONE rather than INVISIBLE, so it takes no room until an action is set.
        action.setVisibility(GONE);
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleWithAction(String text, String actionText, View.OnClickListener listener) {
        setTitle(text);
        action.setText(actionText);
        action.setVisibility(VISIBLE);
        // The listener goes on the action text only, not on the whole bar.
        action.setOnClickListener(listener);
    }
}
