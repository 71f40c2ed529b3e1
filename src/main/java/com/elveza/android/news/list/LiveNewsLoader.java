/*
 * Makes one request for news of the "zhibo" type, first page, through NewsApiImpl. The tab index
 * is only held for callers: it stays -1 until setTabIndex is called and is never read when the
 * request is built.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsListResp;

public class LiveNewsLoader extends SingleRequestModel<NewsListResp> {
    private int tabIndex = -1;

    public LiveNewsLoader(ResponseCallback<NewsListResp> callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        return NewsApiImpl.getInstance().getNewsByType("zhibo", 1);
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
