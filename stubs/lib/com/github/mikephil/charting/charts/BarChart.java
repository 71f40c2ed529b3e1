/* Stand-in for the MPAndroidChart library (not served), written from this app's calls under the library's names. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawValueAboveBar = true;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawValueAboveBar(boolean above) {
        drawValueAboveBar = above;
    }

    public void setFitBars(boolean fit) {
        fitBars = fit;
    }

    @Override
    protected float xSpace() {
        // Fit-bars adds a fixed 0.5 to each side here; MPAndroidChart adds half the data's bar
        // width.
        return fitBars ? 0.5f : 0f;
    }

    @Override
    protected void drawValues(Canvas canvas) {
        // Bars are always 0.8 x units wide, not BarData's bar width as in MPAndroidChart.
        float half = Math.max(1f, (content.width() / Math.max(1f, xMax - xMin)) * 0.4f);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(data.getValueTextColor());
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getValues().get(i);
                paint.setColor(set.getColor(i));
                float x = px(e.getX());
                canvas.drawRect(x - half, py(e.getY()), x + half, py(Math.max(yMin, 0f)), paint);
                if (data.isDrawValues()) {
                    float y = drawValueAboveBar ? py(e.getY()) - dp(2) : py(e.getY()) + dp(10);
                    canvas.drawText(data.formatValue(e.getY(), e), x, y, textPaint);
                }
            }
        }
    }
}
