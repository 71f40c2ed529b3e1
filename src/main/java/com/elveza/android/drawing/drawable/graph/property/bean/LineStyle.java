package com.elveza.android.drawing.drawable.graph.property.bean;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * A line pattern: dash and gap lengths in dp, none for a solid line. styleMark is the number it
 * is stored under.
 */
public class LineStyle {

    public static final LineStyle SOLID = new LineStyle(0, null);
    public static final LineStyle DASH_A = new LineStyle(1, new float[]{8, 4});
    public static final LineStyle DASH_B = new LineStyle(2, new float[]{4, 4});
    public static final LineStyle DASH_DOT = new LineStyle(3, new float[]{8, 3, 2, 3});
    public static final LineStyle DEFAULT = SOLID;

    private static final LineStyle[] ALL = {SOLID, DASH_A, DASH_B, DASH_DOT};

    public final int styleMark;
    private final float[] intervals;

    private LineStyle(int styleMark, float[] intervals) {
        this.styleMark = styleMark;
        this.intervals = intervals;
    }

    public static LineStyle fromStyleMark(int styleMark) {
        for (LineStyle style : ALL) {
            if (style.styleMark == styleMark) {
                return style;
            }
        }
        return DEFAULT;
    }

    /** Sets the pattern on a paint, scaled by the screen density. */
    public void applyTo(Paint paint, float density) {
        if (intervals == null) {
            paint.setPathEffect(null);
            return;
        }
        float[] scaled = new float[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
            scaled[i] = intervals[i] * density;
        }
        paint.setPathEffect(new DashPathEffect(scaled, 0));
    }
}
