/*
 * Draws the stored message in a 14 sp font over a rect covering the whole chart view, through
 * ChartView.drawText.
 */
package com.elveza.android.stockdetail.fragment.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elveza.android.chart.ChartView;
import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;

/**
 * A message in the middle of the chart, such as "loading".
 */
public class TextLayer extends ChartView.ChartRenderer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_14));
        paint.setTextSize(DensityUtil.sp2px(14));
        // The rect is rebuilt on every draw from the view's current size, so the text follows
        // resizes.
        ChartView.drawText(canvas, new Rect(0, 0, getWidth(), getHeight()), text, paint, 0, 0, 0);
    }
}
