/*
 * Draws its stored text in place of the covered characters, inside a stroked rounded frame;
 * getSize and draw use the same padding, so the frame fills the width reserved.
 */
package com.elveza.android.gubainfo.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws the text it covers as a tag: the given text in the link colour inside a thin rounded
 * frame, in place of the covered characters.
 */
public class MyReplaceSpan extends ReplacementSpan {

    private static final int COLOR = 0xFF3A6EA5;
    private final String text;

    public MyReplaceSpan(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getSize(Paint paint, CharSequence source, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the label plus half the text size on each side, so text size 30 and a label
        // 100 wide reserve 130; the font metrics are left as they are.
        return (int) (paint.measureText(text) + paint.getTextSize());
    }

    @Override
    public void draw(Canvas canvas, CharSequence source, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        float pad = paint.getTextSize() / 2;
        paint.setColor(COLOR);
        paint.setStyle(Paint.Style.STROKE);
        // The frame is inset 1 pixel on each side, and its corner radius equals the padding.
        canvas.drawRoundRect(new RectF(x + 1, top + 1, x + paint.measureText(text) + 2 * pad - 1, bottom - 1), pad, pad, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x + pad, y, paint);
        // Colour and style are restored because the same paint draws the rest of the line.
        paint.setColor(color);
        paint.setStyle(style);
    }
}
