/* Stand-in for the MPAndroidChart library (not served), written from this app's calls under the library's names. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float sliceSpace;
    private float selectionShift = 18f;
    private int valueLineColor = Color.BLACK;
    private float valueLinePart1Offset = 75f;
    private float valueLinePart1Length = 0.3f;
    private float valueLinePart2Length = 0.4f;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /** Space between slices, in degrees. */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    /** How far a selected slice moves out. */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    /** Colour of the lines to labels outside the slices. */
    public void setValueLineColor(int color) {
        valueLineColor = color;
    }

    /** Where the label line starts, in percent of the radius. */
    public void setValueLinePart1OffsetPercentage(float percent) {
        valueLinePart1Offset = percent;
    }

    /** Length of the first part of the label line, relative to the radius. */
    public void setValueLinePart1Length(float length) {
        valueLinePart1Length = length;
    }

    /** Length of the second part of the label line, relative to the radius. */
    public void setValueLinePart2Length(float length) {
        valueLinePart2Length = length;
    }

    /** Where the entry labels go. */
    public void setXValuePosition(ValuePosition position) {
        xValuePosition = position;
    }

    /** Where the values go. */
    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public int getValueLineColor() {
        return valueLineColor;
    }

    public float getValueLinePart1OffsetPercentage() {
        return valueLinePart1Offset;
    }

    public float getValueLinePart1Length() {
        return valueLinePart1Length;
    }

    public float getValueLinePart2Length() {
        return valueLinePart2Length;
    }

    public ValuePosition getXValuePosition() {
        return xValuePosition;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }
}
