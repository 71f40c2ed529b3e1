package com.elveza.android.display.model;

import com.elveza.android.display.model.callback.DataCallback;

/**
 * A {@link DataModel} of a news list.
 */
public abstract class DisplayModel<R, I> extends DataModel<R, I> {

    public DisplayModel(boolean clearOnRefresh, DataCallback callback) {
        super(clearOnRefresh, callback);
    }
}
