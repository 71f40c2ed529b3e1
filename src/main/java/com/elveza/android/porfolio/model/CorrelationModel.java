/*
 * Pages through the portfolios that hold a stock. request and requestMore ask for page 1 or the
 * next page, and handleEvent, given each answer, ignores any but the latest request's, then
 * replaces or appends the rows and tells the callback. setStock comes first, as its code and
 * market go into each request.
 */
package com.elveza.android.porfolio.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.util.JsonUtil;
import com.elveza.service.portfolio.bean.PfRelatedItem;
import com.elveza.service.portfolio.manager.PortfolioService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The portfolios that hold a stock, paged. Its page hands it the request results
 * ({@link #handleEvent}); it keeps only the answer of its latest request.
 */
public class CorrelationModel {

    private static final int PAGE_SIZE = 20;

    private final DataCallback callback;
    private final List<PfRelatedItem> dataList = new ArrayList<>();
    private String code;
    private String market;
    private int page;
    /**
     * Minus one while no request is waiting, so an answer that arrives twice or after a newer
     * request is dropped.
     */
    private int pendingId = -1;
    private boolean pendingRefresh;

    public CorrelationModel(DataCallback callback) {
        this.callback = callback;
    }

    public List<PfRelatedItem> getDataList() {
        return dataList;
    }

    public void setStock(String code, String market) {
        this.code = code;
        this.market = market;
    }

    public void request() {
        send(1, true);
    }

    public void requestMore() {
        // page only moves when an answer arrives, so two calls before it ask for the same page.
        send(page + 1, false);
    }

    private void send(int page, boolean refresh) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("market", market);
        params.put("page", page);
        params.put("pageSize", PAGE_SIZE);
        pendingRefresh = refresh;
        pendingId = PortfolioService.getInstance().request("api/stock/portfolios", params).requestId;
    }

    public void handleEvent(NetworkErrors event) {
        if (event.requestId != pendingId) {
            return;
        }
        pendingId = -1;
        if (!event.success) {
            // The third argument tells whether rows were already held.
            callback.onError(event.code, event.message, !dataList.isEmpty());
            return;
        }
        List<PfRelatedItem> rows = event.data == null ? null
                : JsonUtil.<List<PfRelatedItem>>fromJson((String) event.data, new TypeToken<List<PfRelatedItem>>() {
                }.getType());
        if (pendingRefresh) {
            dataList.clear();
            page = 1;
        } else {
            page++;
        }
        if (rows != null) {
            dataList.addAll(rows);
        }
        // A full page means more may follow: with 20 per page, 20 rows give true and 7 rows give
        // false, and so does an answer with no data.
        boolean hasMore = rows != null && rows.size() >= PAGE_SIZE;
        if (dataList.isEmpty()) {
            callback.onNoData(event.message);
        } else {
            callback.onSuccess(!hasMore, hasMore, pendingRefresh);
        }
    }
}
