/*
 * Builds three segments: the line from the first key point to the second, and two head strokes of
 * 12 * density running back from the second point at 30 degrees on either side of the line.
 */
package com.elveza.android.drawing.drawable.graph;

import android.graphics.Rect;

import java.util.List;

/** A line between two points with an arrow head at the second. */
public class ArrowLineSegmentGraph extends Graph {

    public ArrowLineSegmentGraph() {
        super(0, 0, 120, -80);
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        float[] s = line(keyPoints[0], keyPoints[1]);
        // The direction from the first point to the second. Subtracting cos and sin turns the head
        // back along the line; e.g. at angle 0 the head strokes end at x2 - head * cos 30, with y2
        // + head / 2 and y2 - head / 2.
        double angle = Math.atan2(s[3] - s[1], s[2] - s[0]);
        float head = 12 * density;
        float[] left = {s[2], s[3], (float) (s[2] - head * Math.cos(angle - Math.PI / 6)), (float) (s[3] - head * Math.sin(angle - Math.PI / 6))};
        float[] right = {s[2], s[3], (float) (s[2] - head * Math.cos(angle + Math.PI / 6)), (float) (s[3] - head * Math.sin(angle + Math.PI / 6))};
        return segments(s, left, right);
    }
}
