/*
 * Draws a crosshair at the minute row selectedIndex while showing is set. The vertical line runs
 * from the main area's top down to the plot bottom, so it also crosses the sub-chart cells. The
 * horizontal line spans the main area at that minute's price. Coordinates come from
 * MinuteLineLayer's mapping against the grid, so the cross lands on the drawn price line.
 */
package com.elveza.android.stockdetail.fragment.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elveza.android.chart.ChartView;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.util.ColorUtil;

/**
 * The cross at the chosen minute of a minute chart, while it is showing.
 */
public class HoverLineLayer extends ChartView.ChartRenderer {

    private final ChartGridLayer grid;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OneDayData data;
    private boolean showing;
    private int selectedIndex;

    public HoverLineLayer(ChartGridLayer grid) {
        this.grid = grid;
    }

    public void setData(OneDayData data) {
        this.data = data;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void draw(Canvas canvas) {
        long[][] rows = data == null ? null : MinuteLineLayer.rowsOf(data);
        // Missing data, a hidden state or an index outside the rows draws nothing instead of
        // throwing.
        if (!showing || rows == null || selectedIndex < 0 || selectedIndex >= rows.length) {
            return;
        }
        Rect content = grid.getContentRect();
        Rect plot = grid.getPlotRect();
        float x = MinuteLineLayer.xOf(content, data, selectedIndex);
        float y = MinuteLineLayer.yOf(content, data, rows[selectedIndex][1]);
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_14));
        paint.setStrokeWidth(1);
        canvas.drawLine(x, content.top, x, plot.bottom, paint);
        canvas.drawLine(content.left, y, content.right, y, paint);
    }
}
