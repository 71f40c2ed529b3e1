package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.bean.StkPickHKResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A Hong Kong stock-pick pool, loaded whole (one page) in the order of a sort field, descending
 * (-1) or ascending (1); the subclass names the service call.
 */
public abstract class HKPoolModel<T> extends DataModel<StkPickHKResp<T>, T> {

    protected String sortField;
    protected int sortOrder = -1;
    private String updateTime;

    public HKPoolModel(DataCallback callback) {
        super(true, callback);
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** When the pool was last updated, as the last answer said. */
    public String getUpdateTime() {
        return updateTime;
    }

    protected abstract Call call(Callback<StkPickHKResp<T>> callback);

    @Override
    protected HttpRequest buildRefreshRequest() {
        return new ServiceRequest<StkPickHKResp<T>>() {
            @Override
            protected Call call(Callback<StkPickHKResp<T>> callback) {
                return HKPoolModel.this.call(callback);
            }
        }.send();
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return null;
    }

    @Override
    protected boolean handleResponse(StkPickHKResp<T> response, boolean refresh) {
        updateTime = response.getUpdateTime();
        List<T> rows = response.getData();
        if (rows != null) {
            dataList.addAll(rows);
        }
        return false;
    }
}
