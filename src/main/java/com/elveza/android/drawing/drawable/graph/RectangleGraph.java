/*
 * Outlines an axis-aligned rectangle with two opposite corners at the key points, as four edge
 * segments that hit tests also use; the second corner starts 120 right and 80 down.
 */
package com.elveza.android.drawing.drawable.graph;

import android.graphics.Rect;

import java.util.List;

/** A rectangle with two opposite corners at the points. */
public class RectangleGraph extends Graph {

    public RectangleGraph() {
        super(0, 0, 120, 80);
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        float x1 = (float) keyPoints[0].x;
        float y1 = (float) keyPoints[0].y;
        float x2 = (float) keyPoints[1].x;
        float y2 = (float) keyPoints[1].y;
        return segments(new float[]{x1, y1, x2, y1}, new float[]{x2, y1, x2, y2},
                new float[]{x2, y2, x1, y2}, new float[]{x1, y2, x1, y1});
    }
}
