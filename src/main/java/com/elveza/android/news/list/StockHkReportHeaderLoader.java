/*
 * Fetches the report header for one stock code and keeps it in NewsCache under that code, so
 * loadCache can return the stored header. saveCache and loadCache use Object because the base
 * class is raw, and they forward to typed helpers.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.CachedRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.StockItemReportHKHeaderResp;
import com.elveza.service.news.cache.NewsCache;

public class StockHkReportHeaderLoader extends CachedRequestModel {
    private String stockCode;

    @Override
    protected void saveCache(Object data) {
        // The cast expects the header bean; data of any other type throws ClassCastException here.
        saveHeaderData((StockItemReportHKHeaderResp.DataBean) data);
    }

    @Override
    protected Object loadCache() {
        return loadHeaderCache();
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public StockHkReportHeaderLoader(ResponseCallback callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        return NewsApiImpl.getInstance().getNewsDetailUrl(stockCode);
    }

    protected void saveHeaderData(StockItemReportHKHeaderResp.DataBean data) {
        // && binds tighter than ||, so a header is skipped when it is null or when it has neither
        // a non-empty rank list nor a target price. Either one alone is enough to save it.
        if (data == null || (data.getRankList() == null || data.getRankList().size() <= 0) && data.getTargetPrice() == null)
            return;
        NewsCache.saveStockReportHKHeader(stockCode, data);
    }

    protected StockItemReportHKHeaderResp.DataBean loadHeaderCache() {
        return NewsCache.getStockReportHKHeader(stockCode);
    }
}
