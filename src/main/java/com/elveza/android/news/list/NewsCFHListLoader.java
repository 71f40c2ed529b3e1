/*
 * Loads a paged list of NewsCFHDataBean items for a stock code, 20 per page, and saves and reads
 * the cache through NewsApiImpl keyed by stockCode. A refresh resets the page to 1 and clears the
 * condition string. A load-more increments the page and sends back the condition from the last
 * response. handleResponse replaces or appends the items, stores the new condition and reports
 * more pages when a full page arrives. onFinish then adjusts pageNumber.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.DisplayModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.log.LogUtil;
import com.elveza.account.AccountManager;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsCFHDataBean;
import com.elveza.service.news.bean.NewsCFHListReq;
import com.elveza.service.news.bean.NewsCFHListResp;

import java.util.ArrayList;
import java.util.List;

public class NewsCFHListLoader extends DisplayModel<NewsCFHListResp.DataBean, NewsCFHDataBean> {
    private final int pageSize = 20;
    /**
     * The current page, counted from 1; it is incremented before each load-more request is built.
     */
    protected int pageNumber = 1;
    /**
     * Holds the condition string echoed from the last response; it is reset to empty whenever page
     * 1 is requested.
     */
    private String dateFilter;
    private String stockCode;

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public NewsCFHListLoader(boolean clear, DataCallback cb) {
        super(clear, cb);
    }

    @Override
    protected void saveResponse(NewsCFHListResp.DataBean data) {
        NewsApiImpl.getInstance().saveCFH(stockCode, data.getItems());
    }

    @Override
    protected List<NewsCFHDataBean> loadCache() {
        return NewsApiImpl.getInstance().getCachedCFH(stockCode);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        pageNumber = 1;
        NewsCFHListReq.ArgsBean request = buildRequestArgs(pageNumber);
        return NewsApiImpl.getInstance().getCFHList(request);
    }

    private NewsCFHListReq.ArgsBean buildRequestArgs(int pageNumber) {
        NewsCFHListReq.ArgsBean request = new NewsCFHListReq.ArgsBean();
        request.setPageNumber(pageNumber);
        request.setPageSize(pageSize);
        // On page 1 the filter is cleared before it is sent; later pages reuse the value
        // handleResponse stored.
        if (pageNumber == 1) {
            dateFilter = "";
            request.setCondition(dateFilter);
        } else {
            request.setCondition(dateFilter);
        }
        // The uid comes from account info and is an empty string after a logged-out start resets
        // it.
        request.setUid(AccountManager.AccountInfo.getUID());
        LogUtil.debug("SingleStockList", "request = " + request);
        return request;
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        // Pre-increment: with pageNumber at 1, this requests page 2 and leaves the field at 2.
        NewsCFHListReq.ArgsBean request = buildRequestArgs(++pageNumber);
        return NewsApiImpl.getInstance().getCFHList(request);
    }

    @Override
    protected boolean handleResponse(NewsCFHListResp.DataBean resp, boolean refresh) {
        boolean hasMore = false;
        if (refresh) {
            // A refresh replaces the whole list rather than appending to it.
            dataList.clear();
        }

        if (resp != null) {
            // The condition is stored even when the item list is null. A null condition from the
            // server is therefore sent with the next page.
            dateFilter = resp.getCondition();
            ArrayList<NewsCFHDataBean> list = resp.getItems();
            if (list != null) {
                dataList.addAll(list);
                // For example, 20 items report more and 19 do not; a last page of exactly 20 still
                // reports more.
                if (list.size() >= pageSize) {
                    hasMore = true;
                }
            }
        }

        return hasMore;
    }

    @Override
    protected void onFinish(boolean clear) {
        super.onFinish(clear);
        // Trace: with pageNumber 3 and clear false, it becomes 2, so a later ++pageNumber asks for
        // page 3 again. With clear true, or pageNumber 0 or 1, it becomes 1.
        if (clear || pageNumber < 2) {
            pageNumber = 1;
        } else {
            pageNumber--;
        }
    }
}
