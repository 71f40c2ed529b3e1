/*
 * Draws one day's minute chart from OneDayData into the rects of a ChartGridLayer. draw lays down
 * a dashed line at the reference price, then the price line, then the average line when the rows
 * carry that column. It adds volume bars in the first sub-chart cell when there is one, and the
 * price, percent and time labels. The static helpers map a minute index to x and a price to y; the
 * hover, hot message and overlay layers use them too, so all of them place points alike.
 */
package com.elveza.android.stockdetail.fragment.chart.layer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.elveza.android.chart.ChartView;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.stock.bean.Stock;

/**
 * The minute chart of a day in a grid's rects: the price line and its average line in the main
 * area against the previous close, the volume bars in the first sub-chart, and the price labels.
 * Rows are [time, price, average price, volume, ...]; a day has totalCount minutes.
 */
public class MinuteLineLayer extends ChartView.ChartRenderer {

    private final ChartGridLayer grid;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stock stock;
    private OneDayData data;
    private boolean drawAverageLine = true;
    private boolean drawPriceLabels = true;
    private boolean scaleEnabled = true;

    public MinuteLineLayer(ChartGridLayer grid) {
        this.grid = grid;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setData(OneDayData data) {
        this.data = data;
    }

    public void setDrawAverageLine(boolean draw) {
        drawAverageLine = draw;
    }

    public void setDrawPriceLabels(boolean draw) {
        drawPriceLabels = draw;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    static long[][] rowsOf(OneDayData data) {
        // minuteRows wins whenever it has any rows; otherwise minuteData is used, even if it is
        // empty as well.
        return data.minuteRows.length > 0 ? data.minuteRows : data.minuteData;
    }

    static long referencePrice(OneDayData data) {
        // closePrice when it is non-zero, else preClose. The dashed line, the percent labels and
        // the first volume bar's colour all compare against it.
        return data.closePrice != 0 ? data.closePrice : data.preClose;
    }

    static float xOf(Rect content, OneDayData data, int index) {
        // Spreads totalCount minutes over the width, first at left and last at right, however many
        // rows have arrived; for example, totalCount 241 and index 120 lands in the middle.
        // Math.max keeps a one-minute day from dividing by zero.
        return content.left + content.width() * index / (float) Math.max(1, data.totalCount - 1);
    }

    static float yOf(Rect content, OneDayData data, long price) {
        // maxPrice maps to the top and minPrice to the bottom; for example, max 1100 and min 900
        // in a 200 px area put 1000 at 100 px below the top. A flat or inverted range puts every
        // price at the middle.
        long range = data.maxPrice - data.minPrice;
        if (range <= 0) {
            return content.exactCenterY();
        }
        return content.top + (data.maxPrice - price) * content.height() / (float) range;
    }

    static String formatPrice(long price, int decimals) {
        // Divides by 10^decimals, so 12345 with 2 decimals reads 123.45.
        return String.format("%." + Math.max(0, decimals) + "f", price / Math.pow(10, decimals));
    }

    @Override
    public void draw(Canvas canvas) {
        // rows[0] is read further down, so nothing is drawn until some row has arrived.
        if (data == null || rowsOf(data).length == 0) {
            return;
        }
        long[][] rows = rowsOf(data);
        Rect content = grid.getContentRect();
        long reference = referencePrice(data);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_16_1));
        paint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
        float referenceY = yOf(content, data, reference);
        canvas.drawLine(content.left, referenceY, content.right, referenceY, paint);
        // Cleared so the lines that follow come out solid.
        paint.setPathEffect(null);

        paint.setStrokeWidth(DensityUtil.dp2px(1));
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_24));
        canvas.drawPath(linePath(rows, content, 1, 0), paint);
        // Rows with only time and price have no average column, so the average line is skipped.
        if (drawAverageLine && rows[0].length > 2) {
            paint.setColor(ColorUtil.getColor(R.color.em_skin_color_28));
            // The shift brings averages stored with more decimals to the price scale before yOf;
            // for example, 3 average decimals against 2 price decimals give a shift of 1, so 10234
            // becomes 1023.
            canvas.drawPath(linePath(rows, content, 2, data.avgPriceDecimals - data.priceDecimals), paint);
        }
        if (grid.getSubChartCount() > 0 && rows[0].length > 3) {
            drawVolumes(canvas, rows, grid.getCellRect(0));
        }
        if (drawPriceLabels) {
            drawLabels(canvas, content, reference);
        }
    }

    /** The line of one column; shift is how many more decimals the column has than prices. */
    private Path linePath(long[][] rows, Rect content, int column, int shift) {
        Path path = new Path();
        double scale = Math.pow(10, -shift);
        boolean started = false;
        for (int i = 0; i < rows.length && i < data.totalCount; i++) {
            // Non-positive values are skipped, so the path bridges them with a straight segment.
            // The loop also stops at totalCount if the rows run past the day.
            long value = Math.round(rows[i][column] * scale);
            if (value <= 0) {
                continue;
            }
            float x = xOf(content, data, i);
            // Clamped into the main area, so a value outside minPrice..maxPrice runs along the
            // edge instead of into the cells.
            float y = Math.max(content.top, Math.min(content.bottom, yOf(content, data, value)));
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        return path;
    }

    private void drawVolumes(Canvas canvas, long[][] rows, Rect cell) {
        long max = Math.max(1, data.maxVolume);
        // Each bar gets its slot width less 1 px, but never less than 1 px; for example, a 482 px
        // cell with 241 minutes gives 1 px bars.
        float barWidth = Math.max(1, cell.width() / (float) Math.max(1, data.totalCount) - 1);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < rows.length && i < data.totalCount; i++) {
            // A bar takes the rise colour when the price is at or above the previous minute's; the
            // first minute compares against the reference price.
            long previous = i > 0 ? rows[i - 1][1] : referencePrice(data);
            paint.setColor(ColorUtil.getColor(rows[i][1] >= previous ? R.color.em_skin_color_20 : R.color.em_skin_color_19));
            float x = xOf(cell, data, i);
            // Heights are relative to maxVolume, and a larger volume is capped at the full cell
            // height.
            float top = cell.bottom - cell.height() * Math.min(1f, rows[i][3] / (float) max);
            canvas.drawRect(x - barWidth / 2, top, x + barWidth / 2, cell.bottom, paint);
        }
    }

    private void drawLabels(Canvas canvas, Rect content, long reference) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtil.sp2px(10));
        float pad = DensityUtil.dp2px(2);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_20));
        // Font metrics place the max price just inside the top edge and the min price just inside
        // the bottom.
        canvas.drawText(formatPrice(data.maxPrice, data.priceDecimals), content.left + pad, content.top - metrics.ascent, paint);
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_19));
        canvas.drawText(formatPrice(data.minPrice, data.priceDecimals), content.left + pad, content.bottom - metrics.descent, paint);
        if (reference > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            // The percent from the reference to maxPrice; the bottom label shows the same figure
            // with a minus sign, so max 1100 against 1000 gives 10.00% and -10.00%.
            String percent = String.format("%.2f%%", (data.maxPrice - reference) * 100.0 / reference);
            paint.setColor(ColorUtil.getColor(R.color.em_skin_color_20));
            canvas.drawText(percent, content.right - pad, content.top - metrics.ascent, paint);
            paint.setColor(ColorUtil.getColor(R.color.em_skin_color_19));
            canvas.drawText("-" + percent, content.right - pad, content.bottom - metrics.descent, paint);
        }
        String start = data.axisStartTime != null ? data.axisStartTime : data.startTime;
        String end = data.axisEndTime != null ? data.axisEndTime : data.endTime;
        Rect last = grid.getSubChartCount() > 0 ? grid.getCellRect(grid.getSubChartCount() - 1) : content;
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_14));
        // Times sit one pad below the last cell (or the main area when there are no cells) but
        // never below the plot bottom.
        float timeY = Math.min(grid.getPlotRect().bottom, last.bottom - metrics.ascent + pad) - metrics.descent;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(start == null ? "" : start, content.left, timeY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(end == null ? "" : end, content.right, timeY, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
