package com.elveza.android.ui.tableview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A header cell: the column's title, with an arrow when the table is sorted by the column.
 */
public class HeaderCell extends Cell {
    public enum SortType { NONE, ASC, DESC }

    private final String text;
    private int color;
    private SortType sortType = SortType.NONE;

    public HeaderCell(String text, int color) {
        this.text = text;
        this.color = color;
        this.gravity = Gravity.CENTER;
    }

    public String getText() {
        return text;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType == null ? SortType.NONE : sortType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, RectF rect, float padding, Paint paint) {
        paint.setColor(color);
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        String shown = text + (sortType == SortType.DESC ? "\u2193" : sortType == SortType.ASC ? "\u2191" : "");
        drawText(canvas, shown, rect, rect.centerY() - (paint.ascent() + paint.descent()) / 2, padding, paint);
    }
}
