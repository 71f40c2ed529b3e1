/*
 * Pages through the deals of the followed portfolios for the list model. Refresh and load-more
 * each build an HttpRequest for one page, and its callback posts the parsed result or an error
 * message under the request id. handleResponse then appends the page's deals to dataList. The page
 * counter is the shared state here: a refresh resets it to 1, a load-more raises it before asking,
 * and onFinish with refresh false lowers it again.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.config.NewsConfig;
import com.elveza.service.mynews.api.MyNewsApi;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.PortfolioData;
import com.elveza.service.news.bean.PortfolioResult;
import com.elveza.service.news.event.NewsEventSender;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The deals of the portfolios that the user follows, newest first, a page at a time.
 */
public class PortfolioPresenter extends DataModel<PortfolioResult, PortfolioData> {

    /**
     * PAGE_SIZE is also the test for more pages: a page with fewer than 20 deals ends the list.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The page asked for last, counted from 1.
     */
    private int page = 1;

    public PortfolioPresenter(boolean clearOnRefresh, DataCallback callback) {
        super(clearOnRefresh, callback);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        page = 1;
        return request(page);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        // The counter is raised before the call, so from page 3 this asks for page 4 and keeps 4.
        return request(++page);
    }

    @Override
    protected void onFinish(boolean refresh) {
        // Steps back a load-more's increment, for example from 4 to 3, so the next load-more asks
        // for page 4 again. The counter never goes below 1.
        if (!refresh && page > 1) {
            page--;
        }
    }

    private HttpRequest request(int p) {
        final HttpRequest request = new HttpRequest();
        request.setCall(MyNewsApi.getPortfolio(NewsConfig.myNewsMessageURL.get(), p, PAGE_SIZE, new Callback<PortfolioResult>() {
            @Override
            public void onResponse(Call<PortfolioResult> call, Response<PortfolioResult> response) {
                PortfolioResult result = response.body();
                // A missing body posts code -2 with an empty message. A body without data posts
                // its own rc and me. Neither case passes a result on.
                if (result == null || result.getData() == null) {
                    NewsEventSender.postMessage(request.requestId, result == null ? -2 : result.getRc(), result == null ? "" : result.getMe());
                } else {
                    NewsEventSender.postWithMessage(request.requestId, result.getRc(), result.getMe(), result);
                }
            }

            @Override
            public void onFailure(Call<PortfolioResult> call, Throwable t) {
                NewsApiImpl.handleError(t, request.requestId);
            }
        }));
        return request;
    }

    @Override
    protected boolean handleResponse(PortfolioResult response, boolean refresh) {
        if (refresh) {
            // A refresh clears the old items first, so the first page replaces the list instead of
            // adding to it.
            dataList.clear();
        }
        dataList.addAll(response.getData());
        // Whether another page may exist: 20 deals give true, 19 give false.
        return response.getData().size() >= PAGE_SIZE;
    }
}
