/*
 * Outlines a seven-corner arrow whose tip is at the single key point, with the body reaching 24 *
 * density units past it along y. getSegments returns the outline's edges, and drawExtra fills the
 * same polygon, so both derive from outline(). Only the colour property is supported.
 */
package com.elveza.android.drawing.drawable.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.elveza.android.drawing.drawable.graph.property.ColorProperty;

import java.util.ArrayList;
import java.util.List;

/** A filled arrow pointing up at the point. */
public class ArrowUpGraph extends Graph {

    public ArrowUpGraph() {
        super(0, 0);
    }

    /** 1 for an arrow below the point pointing up, -1 for one above pointing down. */
    protected int direction() {
        return 1;
    }

    private float[] outline() {
        float x = (float) keyPoints[0].x;
        float y = (float) keyPoints[0].y;
        // Only the y offsets take the direction, so ArrowDownGraph flips the arrow vertically
        // while x stays symmetric; e.g. with density 2 and direction 1, the head corners sit at y
        // + 20 and the shaft ends at y + 48.
        float d = direction() * density;
        return new float[]{x, y, x + 9 * density, y + 10 * d, x + 4 * density, y + 10 * d, x + 4 * density, y + 24 * d,
                x - 4 * density, y + 24 * d, x - 4 * density, y + 10 * d, x - 9 * density, y + 10 * d};
    }

    @Override
    public boolean isPropertySupported(Class<?> propertyClass) {
        return propertyClass == ColorProperty.class;
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        float[] p = outline();
        List<float[]> list = new ArrayList<>();
        for (int i = 0; i < p.length; i += 2) {
            // The modulo takes the last corner back to the tip, so 14 floats make 7 closed edges.
            int j = (i + 2) % p.length;
            list.add(new float[]{p[i], p[i + 1], p[j], p[j + 1]});
        }
        return list;
    }

    @Override
    protected void drawExtra(Canvas canvas, Rect bounds) {
        float[] p = outline();
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        for (int i = 2; i < p.length; i += 2) {
            path.lineTo(p[i], p[i + 1]);
        }
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }
}
