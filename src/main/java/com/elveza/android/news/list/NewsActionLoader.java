/*
 * Sends one request to getCFHByFlag with a collect flag, a news id and a user id, and leaves the
 * response untyped as Object.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;

public class NewsActionLoader extends SingleRequestModel<Object> {
    private String userId;
    private String newsId;
    private boolean isCollect;

    public NewsActionLoader(ResponseCallback<Object> callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        return NewsApiImpl.getInstance().getCFHByFlag(isCollect, newsId, userId);
    }

    /**
     * Call this before the request is built, because createRequest reads the three fields only at
     * that moment.
     */
    public void setParams(boolean isCollect, String newsId, String userId) {
        this.newsId = newsId;
        this.userId = userId;
        this.isCollect = isCollect;
    }
}
