/*
 * Requests comment data for one stock code through NewsApiImpl.getCommentUrl, typed as
 * StockItemAskDMResp. The code is read only when createRequest runs, so call setStockCode before
 * each request; until then it is null.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.StockItemAskDMResp;

public class StockAskDmLoader extends SingleRequestModel<StockItemAskDMResp> {

    private String stockCode;

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public StockAskDmLoader(ResponseCallback<StockItemAskDMResp> callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        return NewsApiImpl.getInstance().getCommentUrl(stockCode);
    }
}
