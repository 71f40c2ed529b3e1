/*
 * Draws a thin bar split into rise, flat and fall segments, each as wide as its count's share of
 * the total, and writes the three counts below it at the left, the centre and the right. setData
 * stores the counts, and onDraw draws nothing when there is no data or the total is zero or less.
 * RiseFallEvent only adds the up and down setter names, which write the rise and fall counts.
 */
package com.elveza.android.stocktable.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elveza.android.stock.R;

/**
 * The market's rising, flat and falling stock counts as one bar in three parts (red, grey, green),
 * each as long as its share, with the counts written under it.
 */
public class RiseFallBar extends View {

    /** The counts of an index's market, by the index's code. */
    public static class RiseFallData {
        private String code;
        private long riseCount;
        private long flatCount;
        private long fallCount;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public long getRiseCount() {
            return riseCount;
        }

        public void setRiseCount(long riseCount) {
            this.riseCount = riseCount;
        }

        public long getFlatCount() {
            return flatCount;
        }

        public void setFlatCount(long flatCount) {
            this.flatCount = flatCount;
        }

        public long getFallCount() {
            return fallCount;
        }

        public void setFallCount(long fallCount) {
            this.fallCount = fallCount;
        }
    }

    /** The counts as a chart sends them through EventBus; subscribers of RiseFallData get it. */
    public static class RiseFallEvent extends RiseFallData {
        public void setUpCount(long count) {
            setRiseCount(count);
        }

        public void setDownCount(long count) {
            setFallCount(count);
        }
    }

    private RiseFallData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RiseFallBar(Context context) {
        this(context, null);
    }

    public RiseFallBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the counts for the next draw; it does not request a redraw itself.
     */
    public void setData(RiseFallData data) {
        this.data = data;
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sum is a long; a total of 0 or less skips drawing, which also avoids dividing by
        // zero below.
        long total = data == null ? 0 : data.riseCount + data.flatCount + data.fallCount;
        if (total <= 0) {
            return;
        }
        float padding = dp(12);
        float width = getWidth() - padding * 2;
        float top = dp(4);
        float bottom = top + dp(6);
        float left = padding;
        long[] counts = {data.riseCount, data.flatCount, data.fallCount};
        int[] colors = {R.color.quote_rise, R.color.quote_flat, R.color.quote_fall};
        for (int i = 0; i < counts.length; i++) {
            // Each part is width * count / total, drawn from where the last part ended: with 600px
            // and counts of 300, 100 and 200, the parts are 300, 100 and 200px.
            float part = width * counts[i] / total;
            paint.setColor(getResources().getColor(colors[i]));
            canvas.drawRect(left, top, left + part, bottom, paint);
            left += part;
        }
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        float baseline = bottom + dp(14);
        String[] texts = {"涨 " + data.riseCount, "平 " + data.flatCount, "跌 " + data.fallCount};
        Paint.Align[] aligns = {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};
        // The left label starts at the left padding, the middle one is centred and the right one
        // ends at the right padding, lining up with the bar's ends.
        float[] xs = {padding, getWidth() / 2f, getWidth() - padding};
        for (int i = 0; i < texts.length; i++) {
            paint.setColor(getResources().getColor(colors[i]));
            paint.setTextAlign(aligns[i]);
            canvas.drawText(texts[i], xs[i], baseline, paint);
        }
        // Restores left alignment, since the same paint is used again on the next draw.
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
