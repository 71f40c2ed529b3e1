/*
 * Pages through the news for comma-joined theme codes: a refresh asks for page 1, a load more asks
 * for nextPage, and each answer moves nextPage on, so pages come 1, 2, 3 in order. A page is taken
 * as the last one once it holds fewer rows than pageSize.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.bean.InvestNewsItem;
import com.elveza.service.bean.InvestNewsReq;
import com.elveza.service.bean.InvestNewsResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The news of themes (their codes joined by commas), a page at a time. */
public class NewsDataModel extends DataModel<InvestNewsResp, InvestNewsItem> {

    private String categoryCodes;
    private int pageSize = 20;
    /**
     * The page the next load more asks for; only handleResponse moves it.
     */
    private int nextPage = 1;

    public NewsDataModel(boolean clearOnRefresh, DataCallback callback) {
        super(clearOnRefresh, callback);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCategoryCodes(String categoryCodes) {
        this.categoryCodes = categoryCodes;
    }

    /** The themes whose news are asked for. */
    public void setStockCode(String categoryCodes) {
        // Despite its name, this sets the theme codes, as setCategoryCodes does.
        setCategoryCodes(categoryCodes);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        return send(1);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return send(nextPage);
    }

    private HttpRequest send(final int page) {
        // With no theme codes set, no request is built, for a refresh or for a load more.
        if (categoryCodes == null) {
            return null;
        }
        return new ServiceRequest<InvestNewsResp>() {
            @Override
            protected Call call(Callback<InvestNewsResp> callback) {
                return InvestRequests.getThemeNews(callback, new InvestNewsReq.Args(categoryCodes, page, pageSize));
            }
        }.send();
    }

    @Override
    protected boolean handleResponse(InvestNewsResp response, boolean refresh) {
        // A refresh fetched page 1, so the next page is 2; after a load more of page 3 it becomes
        // 4.
        nextPage = refresh ? 2 : nextPage + 1;
        if (response.getData() != null) {
            dataList.addAll(response.getData());
        }
        // A full page means more may follow: with pageSize 20, 20 rows ask for more, while 7 rows
        // or no data end the list.
        return response.getData() != null && response.getData().size() == pageSize;
    }
}
