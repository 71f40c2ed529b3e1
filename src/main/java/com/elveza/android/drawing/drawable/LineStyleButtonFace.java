/*
 * A fixed set of four faces, one per LineStyle, each drawing a dark grey horizontal line across
 * its bounds in that style. The private constructor means only these shared instances exist.
 */
package com.elveza.android.drawing.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elveza.android.drawing.drawable.graph.property.LineStyleProperty;
import com.elveza.android.drawing.drawable.graph.property.bean.LineStyle;

/** A line drawn in the style. */
public class LineStyleButtonFace extends ButtonFace<LineStyleProperty> {

    /**
     * Shared static instances: bounds, alpha and colour filter set on one of them affect every
     * place that shows it.
     */
    public static final LineStyleButtonFace SOLID = new LineStyleButtonFace(LineStyle.SOLID);
    public static final LineStyleButtonFace DASH_A = new LineStyleButtonFace(LineStyle.DASH_A);
    public static final LineStyleButtonFace DASH_B = new LineStyleButtonFace(LineStyle.DASH_B);
    public static final LineStyleButtonFace DASH_DOT = new LineStyleButtonFace(LineStyle.DASH_DOT);

    private LineStyleButtonFace(LineStyle style) {
        super(new LineStyleProperty(style));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(3);
        // The style is applied after the stroke settings on each draw.
        getProperty().value.applyTo(paint, 2);
        // The line runs 8px inside each side at the vertical centre; e.g. bounds 0 to 100 draw
        // from 8 to 92.
        canvas.drawLine(bounds.left + 8, bounds.exactCenterY(), bounds.right - 8, bounds.exactCenterY(), paint);
    }
}
