package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.bean.ConvertibleBond;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The convertible bonds. The paged model loads the list a page at a time (load more asks for
 * the next); the other one asks only for the rows that are on screen (from the 1-based start
 * index, the given count), to bring them up to date.
 */
public class ConvertibleBondModel extends HKPoolModel<ConvertibleBond> {

    static final int PAGE_SIZE = 20;

    private final boolean paged;
    private int startIndex = 1;
    private int count = PAGE_SIZE;
    private int totalCount;
    private boolean loadingMore;

    public ConvertibleBondModel(boolean paged, DataCallback callback) {
        super(callback);
        this.paged = paged;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /** How many rows from the start index the next request asks for. */
    public void setEndIndex(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        loadingMore = false;
        return super.buildRefreshRequest();
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        loadingMore = true;
        return paged ? super.buildRefreshRequest() : null;
    }

    @Override
    protected Call call(Callback<StkPickHKResp<ConvertibleBond>> callback) {
        int start = !paged ? startIndex : loadingMore ? dataList.size() + 1 : 1;
        return InvestRequests.getConvertibleBonds(start, paged ? PAGE_SIZE : count, sortField, sortOrder, callback);
    }

    @Override
    protected boolean handleResponse(StkPickHKResp<ConvertibleBond> response, boolean refresh) {
        totalCount = response.getTotalCount();
        super.handleResponse(response, refresh);
        return paged && dataList.size() < totalCount;
    }
}
