/*
 * Requests data for one news id through NewsApiImpl.getShareUrl and delivers it as a
 * NewsSimilarResp.DataBean. The id is read only when createRequest runs, so setNewsId must come
 * first; until then the id is null.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsSimilarResp;

public class NewsSimilarLoader extends SingleRequestModel<NewsSimilarResp.DataBean> {

    private String newsId;

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public NewsSimilarLoader(ResponseCallback<NewsSimilarResp.DataBean> callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        return NewsApiImpl.getInstance().getShareUrl(newsId);
    }
}
