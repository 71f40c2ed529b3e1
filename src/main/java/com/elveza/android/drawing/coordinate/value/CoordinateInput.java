package com.elveza.android.drawing.coordinate.value;

/**
 * A data point to place on the chart, given as its value (y, such as a price) and its position on
 * the time axis (x).
 */
public class CoordinateInput extends CoordinateValue {

    public CoordinateInput(double y, double x) {
        super(x, y);
    }
}
