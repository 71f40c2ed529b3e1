package com.elveza.android.drawing.drawable.graph;

import android.graphics.Rect;

import java.util.List;

/** A ray from the first point through the second, to the edge of the chart. */
public class HalfLineGraph extends Graph {

    public HalfLineGraph() {
        super(0, 0, 120, -80);
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        return segments(ray(keyPoints[0].x, keyPoints[0].y, keyPoints[1].x, keyPoints[1].y, bounds));
    }
}
