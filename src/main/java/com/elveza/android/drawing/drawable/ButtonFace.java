/*
 * A Drawable base that holds one graph property and an anti-aliased paint; subclasses draw the
 * property's value with that paint, and alpha and colour filter requests are applied to the same
 * paint.
 */
package com.elveza.android.drawing.drawable;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.elveza.android.drawing.drawable.graph.property.GraphProperty;

/**
 * What a button that picks a graph property shows: a picture of the property's value.
 */
public abstract class ButtonFace<P extends GraphProperty<?>> extends Drawable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final P property;

    protected ButtonFace(P property) {
        this.property = property;
    }

    public P getProperty() {
        return property;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the paint's alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
