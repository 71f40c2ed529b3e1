/*
 * Asks NewsApiImpl.getNewsByCode for one news id and stock code. The base class is left raw, while
 * the callback expects a list of collect-state beans.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsDetailCollectStateResp;

import java.util.List;

public class NewsCollectStateLoader extends SingleRequestModel {
    private String stockCode;
    private String newsId;

    public NewsCollectStateLoader(ResponseCallback<List<NewsDetailCollectStateResp.ReBean>> callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        return NewsApiImpl.getInstance().getNewsByCode(newsId, stockCode);
    }

    /**
     * Call this before each request. createRequest reads the fields when the request is built and
     * passes newsId first and stockCode second.
     */
    public void setParams(String newsId, String stockCode) {
        this.newsId = newsId;
        this.stockCode = stockCode;
    }
}
