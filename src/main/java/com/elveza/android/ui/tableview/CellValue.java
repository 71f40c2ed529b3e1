package com.elveza.android.ui.tableview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A cell of one text in one colour.
 */
public class CellValue extends Cell {
    private final String text;
    private final int color;

    public CellValue(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas, RectF rect, float padding, Paint paint) {
        paint.setColor(color);
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        drawText(canvas, text, rect, rect.centerY() - (paint.ascent() + paint.descent()) / 2, padding, paint);
    }
}
