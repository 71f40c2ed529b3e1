/*
 * Draws horizontal lines at fixed fractions of the vertical gap between the two key points, each
 * labelled with its percentage. getLevels supplies the fractions to both the segments and the
 * labels, so overriding it changes both.
 */
package com.elveza.android.drawing.drawable.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Golden section levels: horizontal lines at 0, 0.382, 0.5, 0.618 and 1 of the way from the first
 * point's height to the second's, from the left point to the right edge.
 */
public class GoldenSplitGraph extends Graph {

    /**
     * 0 is the first point's height and 1 the second's.
     */
    protected static final double[] GOLDEN_LEVELS = {0, 0.382, 0.5, 0.618, 1};

    public GoldenSplitGraph() {
        super(0, 0, 120, 120);
    }

    protected double[] getLevels() {
        return GOLDEN_LEVELS;
    }

    private float levelY(double level) {
        // e.g. y0 100, y1 300 and level 0.382 give 176.4.
        return (float) (keyPoints[0].y + (keyPoints[1].y - keyPoints[0].y) * level);
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        float left = (float) Math.min(keyPoints[0].x, keyPoints[1].x);
        // The lines reach the bounds' right edge, or further if a key point lies beyond it.
        float right = Math.max(bounds.right, (float) Math.max(keyPoints[0].x, keyPoints[1].x));
        List<float[]> list = new ArrayList<>();
        for (double level : getLevels()) {
            float y = levelY(level);
            list.add(new float[]{left, y, right, y});
        }
        return list;
    }

    @Override
    protected void drawExtra(Canvas canvas, Rect bounds) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        float left = (float) Math.min(keyPoints[0].x, keyPoints[1].x);
        for (double level : getLevels()) {
            // e.g. 0.382 is labelled 38.2%, 2 * density above its line at the left point.
            canvas.drawText(String.format("%.1f%%", level * 100), left, levelY(level) - 2 * density, paint);
        }
    }
}
