/*
 * Requests count data for a news detail by passing an args bean built by the caller straight to
 * getDetailRSCount.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsDetailRSCountReq;
import com.elveza.service.news.bean.NewsDetailRSCountResp;

public class NewsDetailRsCountLoader extends SingleRequestModel<NewsDetailRSCountResp> {

    /**
     * Held by reference and passed on unchanged. It is null until setArgs runs, and any change
     * made to the bean before createRequest appears in the request.
     */
    private NewsDetailRSCountReq.ArgsBean args;

    public NewsDetailRsCountLoader(ResponseCallback<NewsDetailRSCountResp> callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        return NewsApiImpl.getInstance().getDetailRSCount(args);
    }

    public void setArgs(NewsDetailRSCountReq.ArgsBean args) {
        this.args = args;
    }
}
