/*
 * Works out and draws the frame that the other layers of a chart use to place themselves. The
 * margin, padding, sub-chart and compact setters store their values and drop the cached rects
 * through invalidateRects. ensureRects then rebuilds them on the next getter or draw, and also
 * whenever the view's width or height differs from the size they were built for. draw fills the
 * background, outlines the main area and each sub-chart cell, then splits the main area into rows
 * and columns and carries the column lines down through every cell. Row, column, dash and
 * visibility settings are read only at draw time, so changing them needs no invalidation.
 */
package com.elveza.android.stockdetail.fragment.chart.layer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elveza.android.chart.ChartView;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.stock.bean.Stock;

import java.util.HashSet;
import java.util.Set;

/**
 * The frame of a chart: the plot inside the margins, the main (price) area and the sub-chart
 * cells below it (each a third of the main area's height), and the grid lines. Margins and
 * paddings are in dp. The other layers of a chart place themselves by its rects.
 */
public class ChartGridLayer extends ChartView.ChartRenderer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Left, top, right and bottom in dp; they become pixels only in computeRects.
     */
    private final int[] margins = new int[4];
    private final int[] paddings = new int[4];
    /**
     * Column-line indexes, counted from 1, that are drawn dashed whatever gridStyle says; adding
     * the same index twice changes nothing.
     */
    private final Set<Integer> dashedLines = new HashSet<>();
    private int rowCount = 4;
    private int columnCount = 4;
    private int subChartCount;
    private int gridStyle;
    private boolean drawGrid = true;
    private boolean drawBorder = true;
    private boolean backgroundVisible = true;
    private boolean compactMode;
    private boolean scalable = true;
    /**
     * Null marks the cached rects as stale. Only plotRect is cleared, so contentRect and cellRects
     * are valid only after ensureRects has run, which every getter and draw does first.
     */
    private Rect plotRect;
    private Rect contentRect;
    private Rect[] cellRects = new Rect[0];
    /**
     * The view size the rects were last computed for; ensureRects compares the current size with
     * it to catch a resize.
     */
    private int width;
    private int height;
    protected Stock stock;
    protected OneDayData data;

    public void setMargins(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        invalidateRects();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddings[0] = left;
        paddings[1] = top;
        paddings[2] = right;
        paddings[3] = bottom;
        invalidateRects();
    }

    /** Rows of the main area, split by rowCount - 1 lines. */
    public void setRowCount(int rowCount) {
        // A count below 1 is stored as 1, which draws no horizontal lines at all.
        this.rowCount = Math.max(1, rowCount);
    }

    public void setHorizontalLineCount(int count) {
        // n lines divide the area into n + 1 rows; for example, 3 lines give 4 rows, with lines at
        // a quarter, a half and three quarters of the height.
        setRowCount(count + 1);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
    }

    public void setVerticalLineCount(int count) {
        setColumnCount(count + 1);
    }

    public void setSubChartCount(int count) {
        // Negative counts become 0, which leaves the whole inner height to the main area with no
        // title gap.
        subChartCount = Math.max(0, count);
        invalidateRects();
    }

    public void setCellCount(int count) {
        setSubChartCount(count);
    }

    /** Draws the n-th inner vertical line (from 1) dashed. */
    public void setDashedLine(int n) {
        dashedLines.add(n);
    }

    /** 1: horizontal lines dashed, 2: vertical lines dashed, 3: both. */
    public void setGridStyle(int style) {
        gridStyle = style;
    }

    public void setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
    }

    public void setGridVisible(boolean visible) {
        setDrawGrid(visible);
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setBorderVisible(boolean visible) {
        setDrawBorder(visible);
    }

    public void setBackgroundVisible(boolean visible) {
        backgroundVisible = visible;
    }

    /** No gap for the sub-chart's title between the areas. */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
        invalidateRects();
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public void setScaleEnabled(boolean enabled) {
        setScalable(enabled);
    }

    public boolean isScalable() {
        return scalable;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setData(OneDayData data) {
        this.data = data;
    }

    /** The rects are worked out again at the next draw, as after a change of size. */
    public void invalidateRects() {
        plotRect = null;
    }

    /**
     * Margins shrink the view to plotRect, and paddings shrink that to an inner rect. The inner
     * height, less a 14 dp title gap above each cell, is split 3 : 1 : 1 … between the main area
     * and the cells. Example: inner height 500 px, two cells, 14 dp as 28 px: available is 444,
     * main is 444*3/5 = 266, and each cell is (444-266)/2 = 89.
     */
    private void computeRects(int w, int h) {
        width = w;
        height = h;
        plotRect = new Rect(DensityUtil.dp2px(margins[0]), DensityUtil.dp2px(margins[1]),
                w - DensityUtil.dp2px(margins[2]), h - DensityUtil.dp2px(margins[3]));
        Rect inner = new Rect(plotRect.left + DensityUtil.dp2px(paddings[0]), plotRect.top + DensityUtil.dp2px(paddings[1]),
                plotRect.right - DensityUtil.dp2px(paddings[2]), plotRect.bottom - DensityUtil.dp2px(paddings[3]));
        int gap = subChartCount > 0 && !compactMode ? DensityUtil.dp2px(14) : 0;
        int available = inner.height() - gap * subChartCount;
        int mainHeight = available * 3 / (3 + subChartCount);
        // Rounding down here and in mainHeight can leave up to subChartCount - 1 pixels unused at
        // the bottom of the inner rect.
        int cellHeight = subChartCount > 0 ? (available - mainHeight) / subChartCount : 0;
        contentRect = new Rect(inner.left, inner.top, inner.right, inner.top + mainHeight);
        cellRects = new Rect[subChartCount];
        int top = contentRect.bottom;
        for (int i = 0; i < subChartCount; i++) {
            // The gap comes before each cell, so even the first cell sits one gap below the main
            // area.
            top += gap;
            cellRects[i] = new Rect(inner.left, top, inner.right, top + cellHeight);
            top += cellHeight;
        }
    }

    private void ensureRects() {
        int w = getWidth();
        int h = getHeight();
        // Because getWidth and getHeight are read on every call, a resize is picked up here
        // without anyone calling invalidateRects.
        if (plotRect == null || w != width || h != height) {
            computeRects(w, h);
        }
    }

    public Rect getPlotRect() {
        ensureRects();
        return plotRect;
    }

    public Rect getContentRect() {
        ensureRects();
        return contentRect;
    }

    public int getContentRight() {
        return getContentRect().right;
    }

    public Rect getCellRect(int index) {
        ensureRects();
        // An index past the cells gets a zero-height rect at the main area's bottom instead of an
        // exception.
        return index < cellRects.length ? cellRects[index] : new Rect(contentRect.left, contentRect.bottom, contentRect.right, contentRect.bottom);
    }

    public int getSubChartCount() {
        return subChartCount;
    }

    @Override
    public void draw(Canvas canvas) {
        ensureRects();
        if (backgroundVisible) {
            canvas.drawColor(ColorUtil.getColor(R.color.stock_minute_bg_color));
        }
        // Border and grid share this one paint, so its style, width and path effect are set again
        // on every draw.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_9_1));
        if (drawBorder) {
            canvas.drawRect(contentRect, paint);
            for (Rect cell : cellRects) {
                canvas.drawRect(cell, paint);
            }
        }
        if (drawGrid) {
            // Dashes of 6 px on and 4 px off.
            DashPathEffect dash = new DashPathEffect(new float[]{6, 4}, 0);
            // Bit 1 of gridStyle dashes the horizontal lines. Bit 2, checked per column below,
            // dashes the vertical ones, and a column listed by setDashedLine is dashed either way.
            paint.setPathEffect((gridStyle & 1) != 0 ? dash : null);
            for (int i = 1; i < rowCount; i++) {
                float y = contentRect.top + contentRect.height() * i / (float) rowCount;
                canvas.drawLine(contentRect.left, y, contentRect.right, y, paint);
            }
            for (int i = 1; i < columnCount; i++) {
                paint.setPathEffect((gridStyle & 2) != 0 || dashedLines.contains(i) ? dash : null);
                float x = contentRect.left + contentRect.width() * i / (float) columnCount;
                canvas.drawLine(x, contentRect.top, x, contentRect.bottom, paint);
                // Column lines run through every sub-chart cell at the same x, so the cells line
                // up with the main area; row lines stay in the main area only.
                for (Rect cell : cellRects) {
                    canvas.drawLine(x, cell.top, x, cell.bottom, paint);
                }
            }
            // Reset here because the next frame draws the border before any path effect is set,
            // and it must come out solid.
            paint.setPathEffect(null);
        }
    }
}
