/*
 * Lays out Cells as a vertical stack of horizontal rows, columnCount cells per row, each row
 * styled by the RowStyle at the same index. The setters return this so calls chain, but they only
 * store values; nothing is drawn until apply, which rebuilds every child view from scratch. Each
 * cell is a vertical pair of TextViews, a title over a value, and any dividers are added as
 * separate child views above and below their row.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of titled cells (a title over a value), laid out in rows of a given number of columns,
 * each row with its style (background, paddings, dividers above and below).
 */
public class MultiRowsTabLayout extends LinearLayout {

    /** A title over a value, with how both are shown. */
    public static class Cell {
        public String title;
        public String value;
        /**
         * When false, the title gets a faint translucent black background.
         */
        public boolean hideTitleBackground = true;
        public int gravity = android.view.Gravity.CENTER;
        public int titleContentSpacing;
        public int layoutHeight = LayoutParams.WRAP_CONTENT;
        public int minHeight;
        public int contentPaddingLeft;
        public int contentPaddingRight;
        public int titleColor = 0xFF999999;
        public int valueColor = 0xFF333333;
        /**
         * Both sizes are in pixels, not sp, because text applies them with COMPLEX_UNIT_PX.
         */
        public float titleTextSize = 14;
        public float valueTextSize = 14;
    }

    /** Makes the cells of parallel titles and values. */
    public static class CellFactory {
        public static List<Cell> createCells(String[] titles, String[] values) {
            List<Cell> cells = new ArrayList<Cell>();
            for (int i = 0; i < titles.length; i++) {
                Cell c = new Cell();
                c.title = titles[i];
                // A missing or short values array gives empty values, e.g. three titles with one
                // value leave the last two blank; only titles set the number of cells.
                c.value = values != null && i < values.length ? values[i] : "";
                cells.add(c);
            }
            return cells;
        }
    }

    /** How a row is shown. */
    public static class RowStyle {
        public boolean autoHeight;
        public int backgroundColor;
        public int paddingTop;
        public int paddingBottom;
        public int topDividerHeight;
        public int topDividerMarginLeft;
        public int topDividerColor;
        public int bottomDividerHeight;
        public int bottomDividerColor;
    }

    /**
     * Never below 1, because setColumnCount clamps it, so the row loop in apply always advances.
     */
    private int columnCount = 1;
    private List<Cell> cells = new ArrayList<Cell>();
    private List<RowStyle> rowStyles = new ArrayList<RowStyle>();

    public MultiRowsTabLayout(Context context) {
        this(context, null);
    }

    public MultiRowsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public MultiRowsTabLayout setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        return this;
    }

    public MultiRowsTabLayout setCells(List<Cell> cells) {
        // Null becomes an empty list, so apply never sees null; a given list is kept by reference,
        // so later changes to it show on the next apply.
        this.cells = cells == null ? new ArrayList<Cell>() : cells;
        return this;
    }

    public MultiRowsTabLayout setRowStyles(List<RowStyle> rowStyles) {
        this.rowStyles = rowStyles == null ? new ArrayList<RowStyle>() : rowStyles;
        return this;
    }

    /** Lays the cells out again. */
    public void apply() {
        removeAllViews();
        // start is the index of each row's first cell; with 5 cells and 2 columns, rows begin at
        // 0, 2 and 4, giving 3 rows.
        for (int start = 0, row = 0; start < cells.size(); start += columnCount, row++) {
            // Rows beyond the given styles get a default RowStyle: transparent background, no
            // padding and no dividers.
            RowStyle style = row < rowStyles.size() ? rowStyles.get(row) : new RowStyle();
            divider(style.topDividerHeight, style.topDividerMarginLeft, style.topDividerColor);
            LinearLayout line = new LinearLayout(getContext());
            line.setBackgroundColor(style.backgroundColor);
            line.setPadding(0, style.paddingTop, 0, style.paddingBottom);
            // The last row is filled out with empty Views so its cells keep the widths of the rows
            // above; with 5 cells and 2 columns, the third row holds one cell and one blank.
            for (int i = start; i < start + columnCount; i++) {
                LayoutParams params = new LayoutParams(0,
                        i < cells.size() ? cells.get(i).layoutHeight : LayoutParams.WRAP_CONTENT, 1);
                line.addView(i < cells.size() ? cellView(cells.get(i)) : new View(getContext()), params);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            divider(style.bottomDividerHeight, 0, style.bottomDividerColor);
        }
    }

    private View cellView(Cell c) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(c.gravity);
        cell.setMinimumHeight(c.minHeight);
        cell.setPadding(c.contentPaddingLeft, 0, c.contentPaddingRight, 0);
        TextView title = text(c.title, c.titleColor, c.titleTextSize);
        if (!c.hideTitleBackground) {
            title.setBackgroundColor(0x0F000000);
        }
        cell.addView(title);
        TextView value = text(c.value, c.valueColor, c.valueTextSize);
        // The gap between title and value is set as the value's top padding.
        value.setPadding(0, c.titleContentSpacing, 0, 0);
        cell.addView(value);
        return cell;
    }

    private TextView text(String text, int color, float size) {
        TextView view = new TextView(getContext());
        view.setText(text == null ? "" : text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return view;
    }

    private void divider(int height, int marginLeft, int color) {
        // A height of 0 or less adds no divider, and 0 is the default.
        if (height > 0) {
            View line = new View(getContext());
            line.setBackgroundColor(color);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            params.leftMargin = marginLeft;
            addView(line, params);
        }
    }
}
