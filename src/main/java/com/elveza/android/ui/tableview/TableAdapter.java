package com.elveza.android.ui.tableview;

/**
 * Gives a TableView its header and rows: buildRow fills the row it is given with the cells of
 * the data's row.
 */
public abstract class TableAdapter {
    private TableData data = new TableData(null);
    private TableView tableView;

    public abstract TableRow buildHeader();

    public abstract TableRow buildRow(int rowNum, TableRow row);

    public TableData getData() {
        return data;
    }

    public void setData(TableData data) {
        this.data = data == null ? new TableData(null) : data;
    }

    void attach(TableView tableView) {
        this.tableView = tableView;
    }

    /** Shows the data again, header included. */
    public void notifyDataChanged() {
        if (tableView != null) {
            tableView.refresh();
        }
    }
}
