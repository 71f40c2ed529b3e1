package com.elveza.android.ui.titlebar;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A screen's title bar: the title in the middle, a button on the left and one or two on the
 * right (the screens turn the right one into a spinning refresh mark while they load).
 */
public class EMBaseTitleBar extends RelativeLayout {

    protected AppCompatCheckedTextView leftCtv;
    protected TextView titleView;
    protected AppCompatCheckedTextView rightCtv;
    protected AppCompatCheckedTextView rightSecondaryCtv;

    public EMBaseTitleBar(Context context) {
        this(context, null);
    }

    public EMBaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 dp to pixels for the current screen; at density 2 this gives 24 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        leftCtv = newButton(context, pad);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(leftCtv, left);
        rightCtv = newButton(context, pad);
        // The id has to exist before the LEFT_OF rule below refers to it, or the secondary button
        // could not be placed against the right button.
        rightCtv.setId(View.generateViewId());
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(rightCtv, right);
        rightSecondaryCtv = newButton(context, pad);
        rightSecondaryCtv.setVisibility(GONE);
        LayoutParams second = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        second.addRule(LEFT_OF, rightCtv.getId());
        addView(rightSecondaryCtv, second);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine();
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar rather than between the buttons, so a long title can overlap
        // them.
        title.addRule(CENTER_IN_PARENT);
        addView(titleView, title);
    }

    private static AppCompatCheckedTextView newButton(Context context, int pad) {
        AppCompatCheckedTextView view = new AppCompatCheckedTextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public AppCompatCheckedTextView getLeftCtv() {
        return leftCtv;
    }

    public AppCompatCheckedTextView getRightCtv() {
        return rightCtv;
    }

    public AppCompatCheckedTextView getRightSecondaryCtv() {
        return rightSecondaryCtv;
    }
}
