package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.bean.InvestResp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A list of the theme or limit-up service, whose answer holds the rows asked for
 * ({@code List}) and how many there are in all ({@code TotalCount}). The paged model loads the
 * list a page at a time (load more asks for the next); the other one asks for the rows from its
 * 1-based start index, as many as its page size (the top of the list, or the rows on screen).
 */
public abstract class InvestListModel<I> extends DataModel<InvestResp, I> {

    static final int PAGE_SIZE = 20;

    private final boolean paged;
    private final Class<I> rowType;
    protected String date;
    protected String sort;
    private int startIndex = 1;
    private int pageSize = PAGE_SIZE;
    private int totalCount;
    private boolean loadingMore;

    public InvestListModel(boolean paged, Class<I> rowType, DataCallback callback) {
        super(true, callback);
        this.paged = paged;
        this.rowType = rowType;
    }

    /** The service call for the rows from start (1-based), count of them. */
    protected abstract Call call(int start, int count, Callback<InvestResp> callback);

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /** How many rows from the start index the next request asks for. */
    public void setEndIndex(int count) {
        this.pageSize = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** Asks for the list again from its top. */
    public void reload() {
        request();
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        return send(paged ? 1 : startIndex);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return paged ? send(dataList.size() + 1) : null;
    }

    private HttpRequest send(final int start) {
        return new ServiceRequest<InvestResp>() {
            @Override
            protected Call call(Callback<InvestResp> callback) {
                return InvestListModel.this.call(start, pageSize, callback);
            }
        }.send();
    }

    @Override
    protected boolean handleResponse(InvestResp response, boolean refresh) {
        JsonObject data = response.getData(JsonObject.class);
        if (data != null) {
            totalCount = data.has("TotalCount") ? data.get("TotalCount").getAsInt() : 0;
            if (data.has("List")) {
                List<I> rows = new Gson().fromJson(data.get("List"), TypeToken.getParameterized(List.class, rowType).getType());
                dataList.addAll(rows);
            }
        }
        return paged && dataList.size() < totalCount;
    }
}
