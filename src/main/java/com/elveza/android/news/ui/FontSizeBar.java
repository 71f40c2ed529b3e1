/*
 * Builds a horizontal row of four equally wide buttons in the constructor, one per font level 1 to
 * 4. The level read from NewsDisplayUtil starts out selected. A tap runs select, which moves the
 * selection, saves the level through NewsDisplayUtil and then calls the listener, so the listener
 * always sees a level that is already stored.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsDisplayUtil;

/**
 * The article font size picker: one button per size, the current one selected. A tap keeps the
 * chosen size and tells the listener.
 */
public class FontSizeBar extends LinearLayout {

    public interface OnFontChangeListener {
        void onFontChange(int newFontSize);
    }

    /**
     * The index gives the level: LABELS[i] is level i + 1, which matches NewsDisplayUtil's range
     * of 1 to 4.
     */
    private static final String[] LABELS = {"小", "中", "大", "特大"};

    private OnFontChangeListener listener;

    public FontSizeBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        int current = NewsDisplayUtil.getFontSize();
        for (int i = 0; i < LABELS.length; i++) {
            // A final copy per button, so each click listener keeps its own level.
            final int level = i + 1;
            TextView button = new TextView(context);
            button.setText(LABELS[i]);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, padding, 0, padding);
            button.setTextColor(getResources().getColorStateList(R.color.news_collect_text_selector));
            // getFontSize clamps its value to 1–4, so exactly one button starts selected.
            button.setSelected(level == current);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(level);
                }
            });
            // A width of 0 with weight 1 splits the row into four equal parts.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setFontChangeListener(OnFontChangeListener listener) {
        this.listener = listener;
    }

    private void select(int level) {
        // Works by child index, so the bar's children must be only the four buttons in level
        // order, with child i being level i + 1.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i + 1 == level);
        }
        // Saved before the listener runs.
        NewsDisplayUtil.saveFontSize(level);
        // A listener may never have been set.
        if (listener != null) {
            listener.onFontChange(level);
        }
    }
}
