/*
 * Wraps one chart view that fills the frame and draws a day's price and average lines from a
 * MinuteViewData. Each point is a long array: its first value is the minute, placed along x by the
 * data's indexOf over its total minutes. Its second and third values are the price and the
 * average, placed on y around the previous close, which sits at mid-height. The vertical scale is
 * the largest distance of either line from the close, so the farther line reaches the edge, and
 * that distance is written as a percentage at the top and bottom.
 */
package com.elveza.android.trade.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;

import com.elveza.android.data.DataDefaults;
import com.elveza.service.trade.bean.quote.MinuteViewData;

/**
 * The small minute chart of a trade page: the day's price line and average line over the
 * session, centred on the previous close, with the highest and lowest change written at the
 * top and bottom. The chart itself is {@link #getMinView()}.
 */
public class MinuteView extends FrameLayout {

    /**
     * Created once in the constructor and never replaced, so getMinView always returns the same
     * chart.
     */
    private final MinView minView;

    /** A chart of the A-share session. */
    public MinuteView(Context context) {
        this(context, new MinuteViewData());
    }

    /** A chart of the session the data's times give. */
    public MinuteView(Context context, MinuteViewData data) {
        super(context);
        minView = new MinView(context);
        minView.setMinuteViewData(data);
        addView(minView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MinView getMinView() {
        return minView;
    }

    /** The drawn chart. */
    public static class MinView extends View {

        private static final int PRICE = Color.parseColor("#4A90E2");
        private static final int AVERAGE = Color.parseColor("#FF8800");
        private static final int GRID = Color.parseColor("#E5E5E5");
        private static final int TEXT = Color.parseColor("#999999");

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private MinuteViewData data = new MinuteViewData();

        public MinView(Context context) {
            super(context);
            paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        }

        public void setMinuteViewData(MinuteViewData data) {
            // A null is swapped for empty data, so onDraw always has an object to read.
            this.data = data == null ? new MinuteViewData() : data;
        }

        public MinuteViewData getMinuteViewData() {
            return data;
        }

        /** Forgets the minutes drawn. */
        public void reset() {
            // Clears the list of the data object held, which is the very object given to
            // setMinuteViewData, so whoever passed it sees the points gone too.
            data.points.clear();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float w = getWidth();
            float h = getHeight();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(GRID);
            canvas.drawRect(0, 0, w - 1, h - 1, paint);
            canvas.drawLine(0, h / 2, w, h / 2, paint);
            long close = data.yesterdayClose;
            // Without a previous close or any minute, only the border and the centre line are
            // drawn.
            if (close <= 0 || data.points.isEmpty()) {
                return;
            }
            // Starting at 1 keeps the divisions below from dividing by zero when every point
            // equals the close.
            long spread = 1;
            for (long[] p : data.points) {
                spread = Math.max(spread, Math.abs(p[1] - close));
                spread = Math.max(spread, Math.abs(p[2] - close));
            }
            int total = data.getTotalMinutes();
            Path price = new Path();
            Path average = new Path();
            for (int i = 0; i < data.points.size(); i++) {
                long[] p = data.points.get(i);
                // The index is capped at the total, so a late minute stays at the right edge; with
                // 240 minutes, index 120 gives x = w/2.
                float x = w * Math.min(data.indexOf((int) p[0]), total) / total;
                // Example: h = 100, close 1000, spread 50; a price of 1050 gives y = 50 - 50*48/50
                // = 2 and 950 gives 98, and the 2-pixel margin keeps the line off the border.
                float yPrice = h / 2 - (p[1] - close) * (h / 2 - 2) / spread;
                float yAverage = h / 2 - (p[2] - close) * (h / 2 - 2) / spread;
                if (i == 0) {
                    price.moveTo(x, yPrice);
                    average.moveTo(x, yAverage);
                } else {
                    price.lineTo(x, yPrice);
                    average.lineTo(x, yAverage);
                }
            }
            // The average is drawn first so the price line lies over it.
            paint.setColor(AVERAGE);
            canvas.drawPath(average, paint);
            paint.setColor(PRICE);
            canvas.drawPath(price, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(TEXT);
            // Integer arithmetic: close 1000 and spread 50 give 500, truncated, which
            // formatDecimal writes with 2 decimals for the top label; the bottom label is the same
            // value negated.
            String rate = DataDefaults.formatDecimal(spread * 10000 / close, 2) + "%";
            canvas.drawText(rate, 4, paint.getTextSize() + 2, paint);
            canvas.drawText("-" + rate, 4, h - 4, paint);
        }
    }
}
