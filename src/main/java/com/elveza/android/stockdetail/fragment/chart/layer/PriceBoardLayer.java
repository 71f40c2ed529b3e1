/*
 * Draws a dot at the last x and y set, and beside it a box with the time over the value. The
 * setters only store values, and nothing is drawn until the chart draws this layer. Null strings
 * become empty, so measuring and drawing always get text.
 */
package com.elveza.android.stockdetail.fragment.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elveza.android.chart.ChartView;
import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;

/**
 * The board that follows a finger over a chart: a dot at the point, and the time with the price
 * (or another value) in a box beside it.
 */
public class PriceBoardLayer extends ChartView.ChartRenderer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int x;
    private int y;
    private String time = "";
    private String text = "";

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setTime(String time) {
        this.time = time == null ? "" : time;
    }

    public void setPrice(String price) {
        text = price == null ? "" : price;
    }

    public void setValue(String value) {
        setPrice(value);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = DensityUtil.dp2px(3);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ColorUtil.getColor(R.color.color_ea5504));
        canvas.drawCircle(x, y, radius, paint);

        paint.setTextSize(DensityUtil.sp2px(11));
        float pad = DensityUtil.dp2px(4);
        float lineHeight = paint.getFontSpacing();
        // The box is as wide as the longer line plus padding on both sides, and as tall as two
        // line heights plus padding.
        float width = Math.max(paint.measureText(time), paint.measureText(text)) + pad * 2;
        float height = lineHeight * 2 + pad * 2;
        // The box stays on the side of the point that has room.
        float left = x + width + radius * 2 < canvas.getWidth() ? x + radius * 2 : x - radius * 2 - width;
        // The box is centred on the dot, then kept within the canvas height; for example, a height
        // of 40 at y = 10 puts the top at 0.
        float top = Math.max(0, Math.min(canvas.getHeight() - height, y - height / 2));
        paint.setColor(0xE0FFFFFF);
        canvas.drawRect(new RectF(left, top, left + width, top + height), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_32));
        canvas.drawRect(new RectF(left, top, left + width, top + height), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_17));
        // The first baseline sits one ascent below the padded top, so the time's tallest glyphs
        // meet the padding; the value sits one font spacing lower.
        float baseline = top + pad - paint.getFontMetrics().ascent;
        canvas.drawText(time, left + pad, baseline, paint);
        canvas.drawText(text, left + pad, baseline + lineHeight, paint);
    }
}
