/*
 * Fills a rectangle in the property's colour, inset within the drawable's bounds.
 */
package com.elveza.android.drawing.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elveza.android.drawing.drawable.graph.property.ColorProperty;

/** A square of the colour. */
public class ColorButtonFace extends ButtonFace<ColorProperty> {

    public ColorButtonFace(int color) {
        super(new ColorProperty(color));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A sixth of the shorter side is left on every edge; e.g. 60x48 bounds give an inset of 8
        // and a 44x32 rectangle.
        int inset = Math.min(bounds.width(), bounds.height()) / 6;
        paint.setStyle(Paint.Style.FILL);
        // The colour is read from the property on each draw.
        paint.setColor(getProperty().value);
        canvas.drawRect(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, paint);
    }
}
