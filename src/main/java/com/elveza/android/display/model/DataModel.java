package com.elveza.android.display.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.NetworkEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A paged list that loads itself over HTTP: {@link #request()} asks for the first page,
 * {@link #requestMore()} for the next one. The answer arrives as a {@link NetworkEvent} tagged
 * with the request's id; the subclass turns it into rows ({@link #handleResponse}) and the model
 * tells its {@link DataCallback}. Until the first answer the cached rows, if any, are shown.
 *
 * @param <R> the answer's type
 * @param <I> a row's type
 */
public abstract class DataModel<R, I> {

    /** After this long (ms) since the last answer a list asks to be refreshed. */
    private static final long REFRESH_INTERVAL = 60 * 1000;

    protected final List<I> dataList = new ArrayList<>();
    protected final boolean clearOnRefresh;
    protected final DataCallback callback;
    private int pendingId = -1;
    private boolean pendingRefresh;
    private long lastUpdate;

    public DataModel(boolean clearOnRefresh, DataCallback callback) {
        this.clearOnRefresh = clearOnRefresh;
        this.callback = callback;
    }

    protected abstract HttpRequest buildRefreshRequest();

    protected abstract HttpRequest buildLoadMoreRequest();

    /**
     * Adds the answer's rows to {@link #dataList}.
     *
     * @return whether another page can be asked for
     */
    protected abstract boolean handleResponse(R response, boolean refresh);

    /** Keeps the first page's answer for the next start. */
    protected void saveResponse(R response) {
    }

    /** The rows kept by {@link #saveResponse}, or null. */
    protected List<I> loadCache() {
        return null;
    }

    /** Called when a request failed. */
    protected void onFinish(boolean refresh) {
    }

    public List<I> getDataList() {
        return dataList;
    }

    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    /** Whether the list was never loaded, or was loaded too long ago. */
    public boolean needRefresh() {
        return System.currentTimeMillis() - lastUpdate > REFRESH_INTERVAL;
    }

    /** Forgets the rows and the time of the last answer. */
    public void reset() {
        dataList.clear();
        lastUpdate = 0;
    }

    /** Forgets the paging: the next request starts again at the first page. */
    public void resetPage() {
        lastUpdate = 0;
    }

    /** Asks for the first page; the cached rows stand in for an empty list meanwhile. */
    public void request() {
        if (dataList.isEmpty()) {
            List<I> cached = loadCache();
            if (cached != null && !cached.isEmpty()) {
                dataList.addAll(cached);
                callback.onSuccess(false, false, true);
            }
        }
        send(buildRefreshRequest(), true);
    }

    /** Asks for the next page. */
    public void requestMore() {
        send(buildLoadMoreRequest(), false);
    }

    private void send(HttpRequest request, boolean refresh) {
        if (request == null) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pendingId = request.requestId;
        pendingRefresh = refresh;
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(NetworkEvent event) {
        if (event.requestId != pendingId) {
            return;
        }
        pendingId = -1;
        boolean refresh = pendingRefresh;
        if (!event.success) {
            onFinish(refresh);
            callback.onError(event.code, event.message, refresh);
            return;
        }
        if (refresh && clearOnRefresh) {
            dataList.clear();
        }
        boolean hasMore = handleResponse((R) event.data, refresh);
        if (refresh) {
            lastUpdate = System.currentTimeMillis();
            if (event.data != null) {
                saveResponse((R) event.data);
            }
        }
        if (dataList.isEmpty()) {
            callback.onNoData(event.message);
        } else {
            callback.onSuccess(refresh, hasMore, true);
        }
    }
}
