/* Stand-in for the MPAndroidChart library (not served), written from this app's calls under the library's names. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

/** A view that draws its data, or a text while it has none. */
public abstract class Chart<D extends ChartData<?>> extends View {
    protected D data;
    private String noDataText = "No chart data available.";
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float noDataTextSize = 12f * getResources().getDisplayMetrics().density;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    private Highlight[] highlighted;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /** Text size in pixels; the text is made smaller where it would not fit the width. */
    public void setNoDataTextSize(float size) {
        noDataTextSize = size;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setData(D data) {
        this.data = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        // new data may come after the page holding the chart was measured empty
        requestLayout();
        invalidate();
    }

    public D getData() {
        return data;
    }

    /** Recomputes the data bounds after the data changed. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    /** Highlights the given values; null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(noDataTextSize);
            float width = textPaint.measureText(noDataText);
            if (width > getWidth() * 0.9f && width > 0) {
                textPaint.setTextSize(noDataTextSize * getWidth() * 0.9f / width);
            }
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawData(canvas);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected abstract void drawData(Canvas canvas);
}
