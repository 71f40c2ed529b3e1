/*
 * Draws one straight segment between two key points; the second starts 120 right and 80 up from
 * the first, scaled by density.
 */
package com.elveza.android.drawing.drawable.graph;

import android.graphics.Rect;

import java.util.List;

/** A line between two points. */
public class LineSegmentGraph extends Graph {

    public LineSegmentGraph() {
        super(0, 0, 120, -80);
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        return segments(line(keyPoints[0], keyPoints[1]));
    }
}
