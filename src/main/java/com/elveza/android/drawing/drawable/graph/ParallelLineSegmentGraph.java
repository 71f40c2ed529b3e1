package com.elveza.android.drawing.drawable.graph;

import android.graphics.Rect;

import java.util.List;

/** A line between two points and the same line moved to pass through a third. */
public class ParallelLineSegmentGraph extends Graph {

    public ParallelLineSegmentGraph() {
        super(0, 0, 120, -80, 0, 60);
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        float[] first = line(keyPoints[0], keyPoints[1]);
        float dx = (float) (keyPoints[2].x - keyPoints[0].x);
        float dy = (float) (keyPoints[2].y - keyPoints[0].y);
        return segments(first, new float[]{first[0] + dx, first[1] + dy, first[2] + dx, first[3] + dy});
    }
}
