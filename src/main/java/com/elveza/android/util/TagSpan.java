package com.elveza.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * A small tag inside a text, such as the market labels after a stock's code: the text drawn a
 * size smaller in a rounded box, either filled with the background colour or only outlined. In
 * an outlined tag the colour -1 stands for the colour of the text around it.
 */
public class TagSpan extends ReplacementSpan {

    private static final float TEXT_SCALE = 0.8f;

    private final int backgroundColor;
    private final int textColor;
    private final boolean outlined;

    public TagSpan(int backgroundColor, int textColor, boolean outlined) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.outlined = outlined;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float size = paint.getTextSize();
        paint.setTextSize(size * TEXT_SCALE);
        float width = paint.measureText(text, start, end);
        paint.setTextSize(size);
        return Math.round(width);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int aroundColor = paint.getColor();
        float size = paint.getTextSize();
        Paint.Style style = paint.getStyle();
        paint.setTextSize(size * TEXT_SCALE);
        float width = paint.measureText(text, start, end);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float boxTop = y + metrics.ascent;
        float boxBottom = y + metrics.descent;
        RectF box = new RectF(x, boxTop, x + width, boxBottom);
        float radius = (boxBottom - boxTop) / 5;

        paint.setColor(outlined && backgroundColor == -1 ? aroundColor : backgroundColor);
        paint.setStyle(outlined ? Paint.Style.STROKE : Paint.Style.FILL);
        canvas.drawRoundRect(box, radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(outlined && textColor == -1 ? aroundColor : textColor);
        canvas.drawText(text, start, end, x, y, paint);

        paint.setColor(aroundColor);
        paint.setTextSize(size);
        paint.setStyle(style);
    }
}
