package com.elveza.android.ui.tableview;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of one row, with the row's layout: column widths, backgrounds, dividers, separators,
 * padding and click listeners per column.
 */
public class TableRow {
    final List<Cell> cells = new ArrayList<>();
    final SparseIntArray columnWidths = new SparseIntArray();
    final SparseIntArray columnBackgrounds = new SparseIntArray();
    final SparseBooleanArray dividerVisible = new SparseBooleanArray();
    final SparseBooleanArray separatorVisible = new SparseBooleanArray();
    final SparseArray<Cell.OnCellClickListener> columnClickListeners = new SparseArray<>();
    Cell.OnCellClickListener clickListener;
    int defaultWidth;
    int background;
    int cellPadding;

    public void clear() {
        cells.clear();
    }

    public void add(Cell cell) {
        cells.add(cell);
    }

    public int size() {
        return cells.size();
    }

    public Cell getCell(int col) {
        return col >= 0 && col < cells.size() ? cells.get(col) : null;
    }

    public int getColumnWidth(int col) {
        return columnWidths.get(col, defaultWidth);
    }

    public int getColumnBackground(int col) {
        return columnBackgrounds.get(col, background);
    }

    public boolean isDividerVisible(int col) {
        return dividerVisible.get(col, true);
    }

    public boolean isSeparatorVisible(int col) {
        return separatorVisible.get(col, true);
    }

    public int getBackground() {
        return background;
    }

    public int getCellPadding() {
        return cellPadding;
    }

    /** The listener of the column, else the row's own, else null. */
    public Cell.OnCellClickListener getClickListener(int col) {
        Cell.OnCellClickListener listener = columnClickListeners.get(col);
        return listener != null ? listener : clickListener;
    }
}
