package com.elveza.android.drawing.coordinate;

import android.graphics.Canvas;

import com.elveza.android.chart.ChartView;
import com.elveza.android.drawing.coordinate.value.CoordinateInput;
import com.elveza.android.drawing.coordinate.value.CoordinateValue;

/**
 * Converts between the pixels of a chart and the data that the chart shows, so that what is
 * drawn on it stays on the same data when the chart moves.
 */
public abstract class CoordinateConverter<C extends CoordinateValue> {

    private double graphWidth = Double.NaN;
    private double graphHeight = Double.NaN;
    protected ChartView drawingView;

    public void setGraphSize(double width, double height) {
        graphWidth = width;
        graphHeight = height;
    }

    public double getGraphWidth() {
        return graphWidth;
    }

    public double getGraphHeight() {
        return graphHeight;
    }

    public void bindDrawingView(ChartView view) {
        drawingView = view;
    }

    /** A pixel outside the chart's area. */
    public boolean isGraphPointOutofRange(double x, double y) {
        return x < 0 || y < 0 || (!Double.isNaN(graphWidth) && x > graphWidth) || (!Double.isNaN(graphHeight) && y > graphHeight);
    }

    /** The data at a pixel. */
    public abstract C fromGraph(double x, double y);

    /** The pixel {x, y} of a data point. */
    public abstract double[] toGraph(CoordinateInput input);

    /** A converter for the other's view of the data, keeping this one's own settings. */
    public abstract CoordinateConverter<C> createFrom(CoordinateConverter<?> other);

    /** Writes what this converter maps, for debugging. */
    public abstract void drawCoordinateInfo(Canvas canvas, int width, int height);
}
