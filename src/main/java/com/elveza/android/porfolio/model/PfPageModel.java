package com.elveza.android.porfolio.model;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.JsonUtil;
import com.elveza.service.portfolio.manager.PortfolioService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the portfolio server, paged: a refresh asks for page 1, a load-more for the next page
 * of PAGE_SIZE rows; a shorter page is the last. The subclass names the path and its parameters.
 */
public abstract class PfPageModel<I> extends DataModel<String, I> {

    public static final int PAGE_SIZE = 20;

    private final Type listType;
    private int page;

    protected PfPageModel(Type listType, DataCallback callback) {
        super(true, callback);
        this.listType = listType;
    }

    protected abstract String path();

    protected abstract void putParams(Map<String, Object> params);

    private HttpRequest request(int page) {
        Map<String, Object> params = new HashMap<>();
        putParams(params);
        params.put("page", page);
        params.put("pageSize", PAGE_SIZE);
        return PortfolioService.getInstance().request(path(), params);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        return request(1);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return request(page + 1);
    }

    @Override
    protected boolean handleResponse(String response, boolean refresh) {
        page = refresh ? 1 : page + 1;
        List<I> rows = response == null ? null : JsonUtil.<List<I>>fromJson(response, listType);
        if (rows != null) {
            dataList.addAll(rows);
        }
        return rows != null && rows.size() >= PAGE_SIZE;
    }
}
