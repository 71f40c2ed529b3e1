/*
 * Fetches the report header for one stock code with a fixed argument of 20, and caches it in
 * NewsCache under that code so loadCache can return the last stored header. The cache hooks use
 * Object and forward to typed helpers.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.CachedRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.StockItemReportHeaderResp;
import com.elveza.service.news.cache.NewsCache;

public class StockReportHeaderLoader extends CachedRequestModel {
    private String stockCode;

    @Override
    protected void saveCache(Object data) {
        // The cast expects the header bean; data of any other type throws ClassCastException here.
        saveHeaderData((StockItemReportHeaderResp.DataBean) data);
    }

    @Override
    protected Object loadCache() {
        return loadHeaderCache();
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public StockReportHeaderLoader(ResponseCallback callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        return NewsApiImpl.getInstance().getNewsByPage(stockCode, 20);
    }

    protected void saveHeaderData(StockItemReportHeaderResp.DataBean data) {
        // Skips saving when the header is null, or when the profit and rank lists are both null or
        // empty. Either list having an entry is enough to cache the header.
        if (data == null || (data.getProfit() == null || data.getProfit().size() <= 0) && (data.getRank() == null || data.getRank().size() <= 0))
            return;
        NewsCache.saveStockReportHeader(stockCode, data);
    }

    protected StockItemReportHeaderResp.DataBean loadHeaderCache() {
        return NewsCache.getStockReportHeader(stockCode);
    }
}
