/*
 * Builds a horizontal title bar on a dark background. It holds a left button with a text label, a
 * title that takes all the width the buttons leave, and two right buttons that stay hidden until a
 * text, drawable or image is put on them. Children are added left to right, so the secondary
 * button lands between the title and the right button. Several setters return the bar so calls can
 * be chained, and each pair of listener setters with two names ends in the same call on the left
 * or right button.
 */
package com.elveza.android.ui.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's title bar: a left button (a back button until set otherwise), the title, and a right
 * button that shows a text or an image.
 */
public class EMTitleBar extends LinearLayout {

    private final TextView leftCtv;
    private final TextView titleCtv;
    private final TextView rightCtv;
    private final TextView rightSecondaryCtv;

    public EMTitleBar(Context context) {
        this(context, null);
    }

    public EMTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x2b, 0x2e, 0x36));
        leftCtv = newButton(context);
        leftCtv.setText("返回");
        titleCtv = new TextView(context);
        titleCtv.setGravity(Gravity.CENTER);
        titleCtv.setSingleLine(true);
        titleCtv.setTextColor(Color.WHITE);
        titleCtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rightCtv = newButton(context);
        rightCtv.setVisibility(GONE);
        rightSecondaryCtv = newButton(context);
        rightSecondaryCtv.setVisibility(GONE);
        addView(leftCtv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Width 0 with weight 1 gives the title all the space the visible buttons leave; a GONE
        // button takes none.
        addView(titleCtv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Added before the right button, so it sits to the right button's left.
        addView(rightSecondaryCtv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(rightCtv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView newButton(Context context) {
        TextView button = new TextView(context);
        int padding = dp(context, 12);
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return button;
    }

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 12 dp at density 1.5 gives 18 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public TextView getLeftCtv() {
        return leftCtv;
    }

    public TextView getTitleCtv() {
        return titleCtv;
    }

    public TextView getRightCtv() {
        return rightCtv;
    }

    /** The second button on the right, left of the right button. */
    public TextView getRightSecondaryCtv() {
        return rightSecondaryCtv;
    }

    /** Shows the drawable, at its own size, on the second right button. */
    public EMTitleBar setRightSecondaryDrawable(Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables draws only within bounds already set, so the intrinsic size
            // keeps the image at its own size; a null drawable just clears the image.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // Clearing the text leaves the image alone on the button.
        rightSecondaryCtv.setText("");
        rightSecondaryCtv.setCompoundDrawables(drawable, null, null, null);
        rightSecondaryCtv.setVisibility(VISIBLE);
        return this;
    }

    public EMTitleBar setTitleText(String title) {
        titleCtv.setText(title);
        return this;
    }

    public void setTitleTextColor(int color) {
        titleCtv.setTextColor(color);
    }

    /** A title with markup (a smaller, greyed part). */
    public EMTitleBar setTitle(CharSequence title) {
        titleCtv.setText(title);
        return this;
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        // Delegates to setLeftClickListener, so both names set the same listener, and a later call
        // replaces an earlier one.
        setLeftClickListener(listener);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void showBackButton() {
        leftCtv.setVisibility(VISIBLE);
    }

    public EMTitleBar setBackClickListener(OnClickListener listener) {
        return setLeftClickListener(listener);
    }

    public EMTitleBar setLeftClickListener(OnClickListener listener) {
        leftCtv.setOnClickListener(listener);
        return this;
    }

    public EMTitleBar setRightClickListener(OnClickListener listener) {
        rightCtv.setOnClickListener(listener);
        return this;
    }

    /** Shows the drawable, at its own size, on the right button. */
    public EMTitleBar setRightDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        rightCtv.setText("");
        rightCtv.setCompoundDrawables(drawable, null, null, null);
        rightCtv.setVisibility(VISIBLE);
        return this;
    }

    /** Shows the image instead of the left button's text, sized width x height dp. */
    public void setLeftImage(int resId, int width, int height) {
        setImage(leftCtv, resId, width, height);
    }

    /** Shows the image on the right button, sized width x height dp. */
    public void setRightImage(int resId, int width, int height) {
        setImage(rightCtv, resId, width, height);
        rightCtv.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        // Removes any image put there by setRightDrawable or setRightImage, so the text shows
        // alone.
        rightCtv.setCompoundDrawables(null, null, null, null);
        rightCtv.setText(text);
        rightCtv.setVisibility(VISIBLE);
    }

    private void setImage(TextView button, int resId, int width, int height) {
        Drawable image = getResources().getDrawable(resId);
        // The bounds are half the given sizes, in dp and rounded: width 40 and height 36 give an
        // image of 20 dp by 18 dp.
        image.setBounds(0, 0, dp(getContext(), width / 2f), dp(getContext(), height / 2f));
        button.setText("");
        button.setCompoundDrawables(image, null, null, null);
    }

    public void hideRightButton() {
        // GONE rather than INVISIBLE, so the weighted title widens into the freed space.
        rightCtv.setVisibility(GONE);
    }

    public void showRightButton() {
        rightCtv.setVisibility(VISIBLE);
    }

    public void showLeftButton() {
        leftCtv.setVisibility(VISIBLE);
    }
}
