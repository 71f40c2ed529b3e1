package com.elveza.android.gubainfo.qa.module;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.PrefsUtil;

import java.util.List;

/**
 * A paged Q&A list: asks for page 1 on refresh and the next page on load-more (PAGE_SIZE rows
 * each); a page shorter than that is the last. With a cache key, the first page is kept for the
 * next start.
 */
public abstract class QaListModel<R, I> extends DataModel<R, I> {

    public static final int PAGE_SIZE = 20;

    private final Class<R> type;
    private final String cacheKey;
    private int page;
    private R lastData;

    protected QaListModel(Class<R> type, String cacheKey, boolean clearOnRefresh, DataCallback callback) {
        super(clearOnRefresh, callback);
        this.type = type;
        this.cacheKey = cacheKey;
    }

    /** The call for the page (from 1). */
    protected abstract HttpRequest request(int page);

    /** The rows of an answer. */
    protected abstract List<I> rows(R response);

    /** The last answer, whose message tells why there is no more. */
    public R getLastData() {
        return lastData;
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        page = 1;
        return request(page);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return request(page + 1);
    }

    @Override
    protected boolean handleResponse(R response, boolean refresh) {
        lastData = response;
        page = refresh ? 1 : page + 1;
        List<I> rows = rows(response);
        if (rows != null) {
            dataList.addAll(rows);
        }
        return rows != null && rows.size() >= PAGE_SIZE;
    }

    @Override
    protected void saveResponse(R response) {
        if (cacheKey != null) {
            PrefsUtil.putString(cacheKey, JsonUtil.toJson(response));
        }
    }

    /** The rows of the kept first page, or null. */
    @Override
    public List<I> loadCache() {
        String json = cacheKey == null ? null : PrefsUtil.getString(cacheKey, null);
        if (json == null) {
            return null;
        }
        try {
            return rows(JsonUtil.fromJson(json, type));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
