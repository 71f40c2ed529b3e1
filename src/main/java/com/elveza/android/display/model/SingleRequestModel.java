/*
 * Sends one request made by createRequest and listens on the default EventBus, registering once,
 * for NetworkEvent answers. Only the event whose id matches the last request sent is handled.
 * Success is kept and passed to the callback through onResponse, which subclasses extend; failure
 * goes to onError.
 */
package com.elveza.android.display.model;

import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.NetworkEvent;

import de.greenrobot.event.EventBus;

/**
 * One request and its answer: {@link #load()} sends it, and the answer's data (or the error)
 * goes to the {@link ResponseCallback}.
 */
public abstract class SingleRequestModel<T> {

    protected final ResponseCallback<T> callback;
    /**
     * -1 means no request is waiting.
     */
    private int pendingId = -1;
    private T data;

    public SingleRequestModel(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    protected abstract HttpRequest createRequest();

    /** The data of the last answer. */
    public T getData() {
        return data;
    }

    public void load() {
        HttpRequest request = createRequest();
        // A null request sends nothing and keeps any earlier pending id.
        if (request == null) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A second load replaces the id, so the earlier request's answer is dropped.
        pendingId = request.requestId;
    }

    public void request() {
        load();
    }

    protected void onResponse(T data) {
        this.data = data;
        callback.onSuccess(data);
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(NetworkEvent event) {
        if (event.requestId != pendingId) {
            return;
        }
        // Cleared before dispatch, so a repeated event with the same id is ignored.
        pendingId = -1;
        if (event.success) {
            onResponse((T) event.data);
        } else {
            callback.onError(event.code, event.message);
        }
    }
}
