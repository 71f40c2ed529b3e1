/* Stand-in for the MPAndroidChart library (not served), written from this app's calls under the library's names. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Value labels are never drawn here, whereas MPAndroidChart draws them when the data's
     * draw-values flag is on.
     */
    @Override
    protected void drawValues(Canvas canvas) {
        paint.setStrokeWidth(dp(1.5f));
        float legendX = content.left;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            Path path = new Path();
            for (int i = 0; i < values.size(); i++) {
                float x = px(values.get(i).getX());
                float y = py(values.get(i).getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float prevX = px(values.get(i - 1).getX());
                    float prevY = py(values.get(i - 1).getY());
                    float mid = (prevX + x) / 2;
                    path.cubicTo(mid, prevY, mid, y, x, y);
                } else {
                    // Stepped and horizontal Bezier modes also get straight segments here, unlike
                    // MPAndroidChart.
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawCircles()) {
                for (Entry e : values) {
                    canvas.drawCircle(px(e.getX()), py(e.getY()), dp(2.5f), paint);
                }
            }
            if (getLegend().isEnabled()) {
                float r = dp(4);
                // The legend sits at the top left; MPAndroidChart puts it at the bottom left by
                // default.
                float y = getPaddingTop() + dp(10);
                if (getLegend().getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(legendX + r, y, r, paint);
                } else {
                    canvas.drawRect(legendX, y - r, legendX + 2 * r, y + r, paint);
                }
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), legendX + 3 * r, y + r, textPaint);
                legendX += 3 * r + textPaint.measureText(set.getLabel()) + getLegend().getXEntrySpace();
            }
        }
    }
}
