/*
 * Draws one horizontal line from its single key point rightwards to the bounds' right edge, with
 * the point's data value written above it to two decimals.
 */
package com.elveza.android.drawing.drawable.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

/** A horizontal ray from a point to the right edge, labelled with its price. */
public class HalfLineHGraph extends Graph {

    public HalfLineHGraph() {
        super(0, 0);
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        float y = (float) keyPoints[0].y;
        // The max keeps the line from running left when the point lies past the right edge.
        return segments(new float[]{(float) keyPoints[0].x, y, Math.max(bounds.right, (float) keyPoints[0].x), y});
    }

    @Override
    protected void drawExtra(Canvas canvas, Rect bounds) {
        // The label appears only once the point's data is known, so it vanishes while the point is
        // dragged. It leaves the paint in FILL, and applyPaint resets that on the next draw.
        if (!Double.isNaN(keyPoints[0].realY)) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(11 * density);
            canvas.drawText(String.format("%.2f", keyPoints[0].realY), (float) keyPoints[0].x, (float) keyPoints[0].y - 4 * density, paint);
        }
    }
}
