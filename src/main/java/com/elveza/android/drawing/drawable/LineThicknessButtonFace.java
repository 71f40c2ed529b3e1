package com.elveza.android.drawing.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elveza.android.drawing.drawable.graph.property.LineThicknessProperty;

/** A line of the width. */
public class LineThicknessButtonFace extends ButtonFace<LineThicknessProperty> {

    public static final LineThicknessButtonFace WIDTH_1 = new LineThicknessButtonFace(1);
    public static final LineThicknessButtonFace WIDTH_2 = new LineThicknessButtonFace(2);
    public static final LineThicknessButtonFace WIDTH_3 = new LineThicknessButtonFace(3);
    public static final LineThicknessButtonFace WIDTH_4 = new LineThicknessButtonFace(4);

    /**
     * Private, so the four constants are the only faces, and they are shared wherever they are
     * used.
     */
    private LineThicknessButtonFace(int thickness) {
        super(new LineThicknessProperty(thickness));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        // Twice the property's value, e.g. WIDTH_3 strokes 6px.
        paint.setStrokeWidth(getProperty().value * 2);
        canvas.drawLine(bounds.left + 8, bounds.exactCenterY(), bounds.right - 8, bounds.exactCenterY(), paint);
    }
}
