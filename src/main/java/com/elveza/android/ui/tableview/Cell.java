package com.elveza.android.ui.tableview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One cell of a table row: draws itself into the rectangle it is given.
 */
public abstract class Cell {
    public enum Gravity { LEFT, CENTER, RIGHT }

    public interface OnCellClickListener {
        void onClick(Cell cell, int row, int col);
    }

    protected Gravity gravity = Gravity.RIGHT;
    protected float textSize;

    public Gravity getGravity() {
        return gravity;
    }

    public void setGravity(Gravity gravity) {
        this.gravity = gravity;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** Draws the text at the cell's gravity, padding inside the rectangle, baseline at y. */
    protected void drawText(Canvas canvas, String text, RectF rect, float y, float padding, Paint paint) {
        if (text == null) {
            return;
        }
        float width = paint.measureText(text);
        float x;
        if (gravity == Gravity.LEFT) {
            x = rect.left + padding;
        } else if (gravity == Gravity.CENTER) {
            x = rect.centerX() - width / 2;
        } else {
            x = rect.right - padding - width;
        }
        canvas.drawText(text, x, y, paint);
    }

    public abstract void draw(Canvas canvas, RectF rect, float padding, Paint paint);
}
