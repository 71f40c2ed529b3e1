package com.elveza.android.stockdetail.fragment.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.elveza.android.chart.ChartView;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;

/**
 * A second stock's price line laid over a minute chart: each of its minutes at the same place as
 * the chart's minute, at the height where the chart's stock would stand with the same change from
 * its previous close, so that the two lines compare by their change. Its name heads the chart.
 */
public class OverlayLineLayer extends ChartView.ChartRenderer {

    private final ChartGridLayer grid;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OneDayData data;
    /** The overlaid minutes: time, price and previous close. */
    private long[][] rows;
    private String name;

    public OverlayLineLayer(ChartGridLayer grid) {
        this.grid = grid;
    }

    public void setData(OneDayData data, String name, long[][] rows) {
        this.data = data;
        this.name = name;
        this.rows = rows;
    }

    @Override
    public void draw(Canvas canvas) {
        if (data == null || rows == null || rows.length == 0) {
            return;
        }
        Rect content = grid.getContentRect();
        long reference = MinuteLineLayer.referencePrice(data);
        Path path = new Path();
        boolean started = false;
        for (int i = 0; i < rows.length && i < data.totalCount; i++) {
            if (rows[i][1] <= 0 || rows[i][2] <= 0) {
                continue;
            }
            long value = Math.round(reference * (rows[i][1] / (double) rows[i][2]));
            float x = MinuteLineLayer.xOf(content, data, i);
            float y = Math.max(content.top, Math.min(content.bottom, MinuteLineLayer.yOf(content, data, value)));
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(1));
        paint.setColor(ColorUtil.getColor(R.color.color_3074c2));
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtil.dp2px(11));
        canvas.drawText(name, content.exactCenterX() - paint.measureText(name) / 2, content.top + paint.getTextSize(), paint);
    }
}
