package com.elveza.android.drawing.coordinate.value;

/**
 * A point of the chart's data, such as a time and a price.
 */
public class CoordinateValue {

    private final double x;
    private final double y;

    public CoordinateValue(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
