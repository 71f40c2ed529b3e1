package com.elveza.android.drawing.drawable.graph.property.bean;

/**
 * A key point of a graph: where it is on screen (x, y) and the data it stands on (realX, realY),
 * NaN while unknown.
 */
public class Point {

    public double x;
    public double y;
    public double realX = Double.NaN;
    public double realY = Double.NaN;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public boolean isValid() {
        return !Double.isNaN(x) && !Double.isNaN(y);
    }
}
