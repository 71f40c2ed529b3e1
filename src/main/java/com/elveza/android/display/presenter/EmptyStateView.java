package com.elveza.android.display.presenter;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;

/**
 * A list owner that is also told of each load's outcome, to show its own empty or error state.
 */
public interface EmptyStateView<M extends DataModel, A extends ListAdapter2> extends ListOwner<M, A> {

    void onNoData();

    void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged);

    void onError(int code, String message, boolean refresh);
}
