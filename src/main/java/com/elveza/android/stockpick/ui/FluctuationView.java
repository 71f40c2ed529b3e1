/*
 * Draws three counts as a bar across the top third of the view, each segment as wide as its share
 * of the total, and writes each label with its count in one of three equal columns along the
 * bottom edge. setCounts replaces the whole array and invalidates, so the next onDraw reads only
 * the latest triple.
 */
package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * How many stocks rose, stayed flat and fell: a bar split in those shares (red, grey, green),
 * with the counts written below.
 */
public class FluctuationView extends View {

    private static final int[] COLORS = {Color.rgb(0xE6, 0x39, 0x46), Color.rgb(0x8E, 0x8E, 0x8E), Color.rgb(0x1F, 0xA0, 0x5A)};
    private static final String[] LABELS = {"上涨", "平盘", "下跌"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always three entries in the order up, flat, down; index i lines up with COLORS[i] and
     * LABELS[i].
     */
    private int[] counts = {0, 0, 0};

    public FluctuationView(Context context) {
        this(context, null);
    }

    public FluctuationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(13 * getResources().getDisplayMetrics().density);
    }

    public void setCounts(int up, int flat, int down) {
        counts = new int[]{up, flat, down};
        invalidate();
    }

    /**
     * Returns the field itself, so writing into it changes the next draw without an invalidate.
     */
    public int[] getCounts() {
        return counts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = counts[0] + counts[1] + counts[2];
        float barHeight = getHeight() / 3f;
        float x = 0;
        for (int i = 0; i < 3; i++) {
            // With a zero total each segment takes a third of the width so the bar is still drawn;
            // otherwise counts 30, 10 and 60 on a 300 px view give widths 90, 30 and 180.
            float width = total == 0 ? getWidth() / 3f : getWidth() * counts[i] / (float) total;
            paint.setColor(COLORS[i]);
            canvas.drawRect(x, 0, x + width, barHeight, paint);
            x += width;
            // The baseline sits one descent above the bottom so descenders stay inside the view;
            // the columns start at 0, 1/3 and 2/3 of the width.
            canvas.drawText(LABELS[i] + " " + counts[i], getWidth() * i / 3f, getHeight() - paint.descent(), paint);
        }
    }
}
