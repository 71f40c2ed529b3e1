package com.elveza.android.ui.tableview;

import android.graphics.Color;

/**
 * Builds a table's header row from the column titles.
 */
public class HeaderBuilder {
    private final TableRow row = new TableRow();
    private final HeaderCell[] cells;

    private HeaderBuilder(String[] names) {
        cells = new HeaderCell[names.length];
        for (int i = 0; i < names.length; i++) {
            cells[i] = new HeaderCell(names[i], Color.GRAY);
            row.add(cells[i]);
        }
    }

    public static HeaderBuilder create(String[] names) {
        return new HeaderBuilder(names);
    }

    /** Marks the column the table is sorted by; an index outside the columns marks none. */
    public HeaderBuilder sort(int col, HeaderCell.SortType sortType) {
        for (int i = 0; i < cells.length; i++) {
            cells[i].setSortType(i == col ? sortType : HeaderCell.SortType.NONE);
        }
        return this;
    }

    public HeaderBuilder background(int color) {
        row.background = color;
        return this;
    }

    public HeaderBuilder dividerVisible(int col, boolean visible) {
        row.dividerVisible.put(col, visible);
        return this;
    }

    public HeaderBuilder separatorVisible(int col, boolean visible) {
        row.separatorVisible.put(col, visible);
        return this;
    }

    public HeaderBuilder columnBackground(int col, int color) {
        row.columnBackgrounds.put(col, color);
        return this;
    }

    public HeaderBuilder textSize(float size) {
        for (HeaderCell cell : cells) {
            cell.setTextSize(size);
        }
        return this;
    }

    public HeaderBuilder textColor(int color) {
        for (HeaderCell cell : cells) {
            cell.setColor(color);
        }
        return this;
    }

    public HeaderBuilder columnWidth(int col, int width) {
        row.columnWidths.put(col, width);
        return this;
    }

    public HeaderBuilder defaultWidth(int width) {
        row.defaultWidth = width;
        return this;
    }

    public HeaderBuilder columnGravity(int col, Cell.Gravity gravity) {
        if (col >= 0 && col < cells.length) {
            cells[col].setGravity(gravity);
        }
        return this;
    }

    public HeaderBuilder cellPadding(int padding) {
        row.cellPadding = padding;
        return this;
    }

    public HeaderBuilder columnClickListener(int col, Cell.OnCellClickListener listener) {
        row.columnClickListeners.put(col, listener);
        return this;
    }

    public HeaderBuilder clickListener(Cell.OnCellClickListener listener) {
        row.clickListener = listener;
        return this;
    }

    public TableRow build() {
        return row;
    }
}
