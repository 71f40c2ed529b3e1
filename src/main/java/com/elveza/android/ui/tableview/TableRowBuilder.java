package com.elveza.android.ui.tableview;

/**
 * Refills a row (or a new one) with cells, in column order.
 */
public class TableRowBuilder {
    private final TableRow row;

    private TableRowBuilder(TableRow row) {
        this.row = row;
    }

    /** Starts from the given row, emptied, or from a new row when it is null. */
    public static TableRowBuilder from(TableRow row) {
        TableRow target = row != null ? row : new TableRow();
        target.clear();
        return new TableRowBuilder(target);
    }

    public TableRowBuilder add(Cell cell) {
        row.add(cell);
        return this;
    }

    public TableRow build() {
        return row;
    }
}
