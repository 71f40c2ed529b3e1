/* Stand-in for the MPAndroidChart library (not served), written from this app's calls; the short names are the ones the app calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter formatter;
    private int labelCount = 6;
    private boolean forceLabels;
    private Float axisMinimum;
    private Float axisMaximum;
    private boolean drawGridLines = true;
    private float[] gridDash;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public String getFormattedLabel(float value) {
        if (formatter != null) {
            return formatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("#,##0.##").format(value);
    }

    /** Sets the label count. */
    public void a(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /** Sets the axis minimum. */
    public void a(float min) {
        axisMinimum = min;
    }

    /** Sets the axis maximum. */
    public void b(float max) {
        axisMaximum = max;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }

    /** Draws the grid lines dashed: dash length, gap length, phase. */
    public void a(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public float[] getGridDash() {
        return gridDash;
    }

    /** Sets whether grid lines are drawn. */
    public void a(boolean draw) {
        drawGridLines = draw;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }
}
