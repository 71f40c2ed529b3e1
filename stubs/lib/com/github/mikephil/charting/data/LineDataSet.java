/* Stand-in for the MPAndroidChart library (not served), written from this app's calls under the library's names. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private Mode mode = Mode.LINEAR;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawFilled;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** Sets whether values are written at the points. */
    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    /** Sets whether circles are drawn at the points. */
    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    /** Sets whether the circles have a hole. */
    public void setDrawCircleHole(boolean draw) {
        drawCircleHole = draw;
    }

    /** Sets whether the area below the line is filled. */
    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public boolean isDrawCircles() {
        return drawCircles;
    }

    public boolean isDrawCircleHole() {
        return drawCircleHole;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }
}
