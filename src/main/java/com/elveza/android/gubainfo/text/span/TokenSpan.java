package com.elveza.android.gubainfo.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Shows a token of the text being written (a mentioned user, a topic, a stock) as its label in
 * the link colour; the token itself (with its id) stays in the text that is sent.
 */
public abstract class TokenSpan extends ReplacementSpan {

    private static final int COLOR = 0xFF3A6EA5;

    /** What the token shows. */
    protected abstract String label();

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(label()));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(COLOR);
        canvas.drawText(label(), x, y, paint);
        paint.setColor(color);
    }
}
