/*
 * Searches themes by keyword through InvestListModel and keeps a loading flag beside it. The flag
 * is raised when a refresh or load-more request is built, and lowered when an answer is handled or
 * the model reports the request finished.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.RptThemeSearch;
import com.elveza.service.invest.InvestRequests;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/** The themes found by a keyword, a page at a time. */
public class ThemeSearchItem extends InvestListModel<RptThemeSearch> {

    /**
     * Empty rather than null, so a search before setKeyword sends an empty keyword.
     */
    private String keyword = "";
    private boolean loading;

    public ThemeSearchItem(boolean paged, DataCallback callback) {
        super(paged, RptThemeSearch.class, callback);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<RptThemeSearch> getItems() {
        return dataList;
    }

    /** Whether a request is on its way. */
    public boolean isLoading() {
        return loading;
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        loading = true;
        return super.buildRefreshRequest();
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        loading = true;
        return super.buildLoadMoreRequest();
    }

    @Override
    protected void onFinish(boolean refresh) {
        // Lowered here as well as in handleResponse, so it is cleared by whichever of the two the
        // model calls.
        loading = false;
    }

    @Override
    protected boolean handleResponse(InvestResp response, boolean refresh) {
        // Lowered before the superclass handles the answer, so isLoading already reads false
        // during that handling.
        loading = false;
        return super.handleResponse(response, refresh);
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        return InvestRequests.searchRptThemes(keyword, start, count, callback);
    }
}
