/* Stand-in for the MPAndroidChart library (not served), written from this app's calls under the library's names. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/** A chart with an x axis and a left and right y axis; it maps values into its content rectangle. */
public abstract class BarLineChartBase<D extends ChartData<?>> extends Chart<D> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is kept but never drawn, whereas MPAndroidChart draws it when enabled, as it
     * is by default.
     */
    private final YAxis axisRight = new YAxis();
    /**
     * Stored but never read: this stub never zooms, unlike MPAndroidChart's pinch and double-tap
     * scaling.
     */
    private boolean scaleEnabled = true;
    protected final RectF content = new RectF();
    protected float xMin, xMax, yMin, yMax;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Extra room on each side of the x range, e.g. half a bar. */
    protected float xSpace() {
        return 0f;
    }

    protected float px(float x) {
        return content.left + (x - xMin) / Math.max(1e-6f, xMax - xMin) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - yMin) / Math.max(1e-6f, yMax - yMin) * content.height();
    }

    @Override
    protected void drawData(Canvas canvas) {
        xMin = xAxis.getAxisMinimum() != null ? xAxis.getAxisMinimum() : data.getXMin() - xSpace();
        xMax = xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : data.getXMax() + xSpace();
        yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        // No margin is added above the largest value or below the smallest; MPAndroidChart pads
        // the automatic range by 10% each way by default.
        yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : data.getYMax();
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
        float labelWidth = axisLeft.isEnabled() ? textPaint.measureText(axisLeft.getFormattedLabel(yMax)) + dp(6) : dp(4);
        float bottomRoom = xAxis.isEnabled() && xAxis.getPosition() != XAxis.XAxisPosition.TOP ? dp(16) : dp(4);
        float topRoom = dp(8) + (getLegend().isEnabled() ? dp(18) : 0);
        content.set(getPaddingLeft() + labelWidth, getPaddingTop() + topRoom,
                getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - bottomRoom);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        if (axisLeft.isEnabled()) {
            int count = axisLeft.getLabelCount();
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < count; i++) {
                float v = yMin + i * (yMax - yMin) / (count - 1);
                gridLine(canvas, axisLeft, content.left, py(v), content.right, py(v));
                canvas.drawText(axisLeft.getFormattedLabel(v), content.left - dp(3), py(v) + dp(3), textPaint);
            }
        }
        if (xAxis.isEnabled()) {
            int count = xAxis.getLabelCount();
            float step = xAxis.isForceLabelsEnabled() ? (xMax - xMin) / (count - 1)
                    : Math.max(1f, (float) Math.ceil((xMax - xMin - 2 * xSpace()) / (count - 1)));
            textPaint.setTextAlign(Paint.Align.CENTER);
            float start = xAxis.getAxisMinimum() != null ? xMin : xMin + xSpace();
            for (float v = start; v <= xMax + 1e-3f; v += step) {
                gridLine(canvas, xAxis, px(v), content.top, px(v), content.bottom);
                // Labels go under the plot even for position TOP, which puts them above it in
                // MPAndroidChart.
                canvas.drawText(xAxis.getFormattedLabel(v), px(v), content.bottom + dp(12), textPaint);
            }
        }
        paint.setPathEffect(null);
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        drawValues(canvas);
    }

    private void gridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (!axis.isDrawGridLines()) {
            return;
        }
        float[] dash = axis.getGridDash();
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    protected abstract void drawValues(Canvas canvas);
}
