package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;

/**
 * The stocks related to themes that are on screen: from a 1-based position, so many of them, in
 * the list's order, to bring those rows up to date.
 */
public class VisibleRangeRequest extends RelevantStockData {

    public VisibleRangeRequest(boolean clearOnRefresh, DataCallback callback) {
        super(false, callback);
    }

    public void setRange(String sortField, boolean descending, int first, int count) {
        setSort(sortField, descending);
        setStartIndex(first);
        setEndIndex(count);
    }

    public int getStartPosition() {
        return getStartIndex();
    }
}
