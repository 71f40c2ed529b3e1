/*
 * Builds one full-width button for each string resource id given, stacked in the given order, each
 * 48 density-independent pixels tall.
 */
package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.gubalib.R;

/** A column of choices for a dialog at the bottom of the screen, one button each. */
public class ButtonSheetView extends LinearLayout {

    /**
     * Indexed in label order, so subclasses attach actions by position.
     */
    protected final TextView[] buttons;

    public ButtonSheetView(Context context, int... labels) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.guba_page_bg));
        buttons = new TextView[labels.length];
        // This converts 48dp to pixels, which is 96 at density 2.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.length; i++) {
            TextView button = new TextView(context);
            button.setText(labels[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(16);
            button.setTextColor(getResources().getColor(R.color.guba_text_title));
            button.setBackgroundColor(getResources().getColor(R.color.guba_item_bg));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            // Buttons sit 1 pixel apart so the page background shows as a divider; the last sits
            // an eighth of a button's height lower, 12 pixels at density 2.
            params.topMargin = i == labels.length - 1 ? height / 8 : 1;
            addView(button, params);
            buttons[i] = button;
        }
    }
}
