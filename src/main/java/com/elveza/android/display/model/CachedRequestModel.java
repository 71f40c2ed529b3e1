package com.elveza.android.display.model;

import com.elveza.android.display.model.callback.ResponseCallback;

/**
 * A {@link SingleRequestModel} that keeps its answer: {@link #load()} first hands on the kept
 * data, if any, then asks the server; each answer is kept again.
 */
public abstract class CachedRequestModel extends SingleRequestModel<Object> {

    public CachedRequestModel(ResponseCallback callback) {
        super(callback);
    }

    protected abstract void saveCache(Object data);

    protected abstract Object loadCache();

    @Override
    public void load() {
        Object cached = loadCache();
        if (cached != null) {
            callback.onSuccess(cached);
        }
        super.load();
    }

    @Override
    protected void onResponse(Object data) {
        saveCache(data);
        super.onResponse(data);
    }
}
