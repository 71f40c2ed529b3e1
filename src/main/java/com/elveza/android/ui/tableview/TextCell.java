/*
 * Draws a two-line cell into a rectangle. The name sits just above the vertical centre at the
 * cell's text size, and the code sits just below it at three quarters of that size. When an icon
 * is set and the code is not null, a square icon is drawn beside the code, on the side the gravity
 * gives.
 */
package com.elveza.android.ui.tableview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A cell of two lines, a name above a code, each in its colour, with an optional icon after the
 * code.
 */
public class TextCell extends Cell {
    private final String name;
    private final String code;
    private final int nameColor;
    private final int codeColor;
    private Drawable icon;

    public TextCell(String name, String code, int nameColor, int codeColor, Gravity gravity) {
        this.name = name;
        this.code = code;
        this.nameColor = nameColor;
        this.codeColor = codeColor;
        this.gravity = gravity;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getNameColor() {
        return nameColor;
    }

    @Override
    public void draw(Canvas canvas, RectF rect, float padding, Paint paint) {
        // A textSize of zero or less falls back to the paint's current size; with a size of 20 the
        // code is drawn at 15.
        float size = textSize > 0 ? textSize : paint.getTextSize();
        paint.setTextSize(size);
        paint.setColor(nameColor);
        drawText(canvas, name, rect, rect.centerY() - paint.descent(), padding, paint);
        paint.setTextSize(size * 0.75f);
        paint.setColor(codeColor);
        float codeY = rect.centerY() - paint.ascent() + 2;
        drawText(canvas, code, rect, codeY, padding, paint);
        if (icon != null && code != null) {
            // With LEFT the icon starts 4 px after the code's measured width. Otherwise it ends 4
            // px before the code and is pushed further left by codeY minus the centre, which is
            // the icon's side plus 2.
            float left = gravity == Gravity.LEFT ? rect.left + padding + paint.measureText(code) + 4 : rect.right - padding - paint.measureText(code) - 4 - (codeY - rect.centerY());
            int h = (int) (-paint.ascent());
            icon.setBounds((int) left, (int) (codeY - h), (int) left + h, (int) codeY);
            icon.draw(canvas);
        }
        // Restores the caller's text size, so the next cell drawn with the same paint starts from
        // it; the colour stays the code colour.
        paint.setTextSize(size);
    }
}
