package com.elveza.android.ui.tableview;

/**
 * Hears a table scroll: the rows shown, and the end of a scroll.
 */
public interface TableListener {
    void onScroll(TableView view, int firstPosition, int lastPosition);

    void onScrollEnd(TableView tableView);
}
