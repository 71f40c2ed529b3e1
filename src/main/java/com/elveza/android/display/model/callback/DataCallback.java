package com.elveza.android.display.model.callback;

/**
 * What a list model reports after each request: no rows, rows (after a refresh or a next page),
 * or an error.
 */
public interface DataCallback {

    void onNoData(String message);

    /**
     * @param refresh the answer was to a refresh, not to a next page
     * @param hasMore another page can be asked for
     * @param dataChanged the rows changed
     */
    void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged);

    /**
     * @param refresh the failed request was a refresh
     */
    void onError(int code, String message, boolean refresh);
}
