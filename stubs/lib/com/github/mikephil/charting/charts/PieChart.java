/* Stand-in for the MPAndroidChart library (not served), written from this app's calls under the library's names. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/** Draws each entry as a slice of its share of the total, with its label and value. */
public class PieChart extends Chart<PieData> {
    private float entryLabelTextSize = 13f;
    private int entryLabelColor = Color.WHITE;
    private boolean usePercentValues;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /**
     * Stored but never read by this stub, so the pie cannot be turned by touch; in MPAndroidChart
     * this flag lets the user rotate the pie by dragging.
     */
    private boolean rotationEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setUsePercentValues(boolean use) {
        usePercentValues = use;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSetByIndex(0);
        float total = 0;
        for (PieEntry e : set.getValues()) {
            total += Math.abs(e.getValue());
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f * (set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? 0.6f : 0.9f);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(dp(entryLabelTextSize));
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getValues().get(i);
            float sweep = total == 0 ? 0 : 360f * Math.abs(e.getValue()) / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            double mid = Math.toRadians(angle + sweep / 2);
            float value = usePercentValues && total != 0 ? 100f * e.getValue() / total : e.getValue();
            String text = data.isDrawValues() ? data.formatValue(value, e) : "";
            float inner = radius * (holeRadius / 100f + 1f) / 2f;
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(data.getValueTextColor());
            canvas.drawText(text, cx + (float) Math.cos(mid) * inner, cy + (float) Math.sin(mid) * inner, textPaint);
            // This stub draws the label with its two-part line whenever the entry has a label,
            // whatever the x value position, and always draws the value inside the slice, ignoring
            // the y value position; MPAndroidChart draws entry labels inside the slice unless
            // OUTSIDE_SLICE is set.
            if (e.getLabel() != null) {
                float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float r2 = radius * (1f + set.getValueLinePart1Length());
                float ex = cx + (float) Math.cos(mid) * r2;
                float ey = cy + (float) Math.sin(mid) * r2;
                float lx = ex + (Math.cos(mid) >= 0 ? 1 : -1) * radius * set.getValueLinePart2Length();
                paint.setColor(set.getValueLineColor());
                canvas.drawLine(cx + (float) Math.cos(mid) * r1, cy + (float) Math.sin(mid) * r1, ex, ey, paint);
                canvas.drawLine(ex, ey, lx, ey, paint);
                textPaint.setColor(entryLabelColor);
                textPaint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(e.getLabel(), lx, ey, textPaint);
            }
            angle += sweep;
        }
        paint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
    }
}
