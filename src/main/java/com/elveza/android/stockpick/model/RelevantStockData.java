package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.RelevantStock;
import com.elveza.service.bean.UpDownCount;
import com.elveza.service.invest.InvestRequests;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The stocks related to themes (their codes joined by commas), in the order of a field; the
 * paged model loads the whole list a page at a time, the other one its top rows. With the rise
 * and fall counts asked for, the answer's counts are kept.
 */
public class RelevantStockData extends InvestListModel<RelevantStock> {

    static final int TOP = 5;

    private final boolean paged;
    private String categoryCodes;
    private String sortField;
    private boolean descending;
    private boolean loadUpDownCount;
    private UpDownCount upDownCount;

    public RelevantStockData(boolean paged, DataCallback callback) {
        super(paged, RelevantStock.class, callback);
        this.paged = paged;
        if (!paged) {
            setPageSize(TOP);
        }
    }

    public void setCategoryCodes(String categoryCodes) {
        this.categoryCodes = categoryCodes;
    }

    public void setFilter(String categoryCodes) {
        setCategoryCodes(categoryCodes);
    }

    public String getFilter() {
        return categoryCodes;
    }

    /** Orders by the field (none: the service's order). */
    public void setSort(String sortField, boolean descending) {
        this.sortField = sortField;
        this.descending = descending;
    }

    public void setLoadUpDownCount(boolean loadUpDownCount) {
        this.loadUpDownCount = loadUpDownCount;
    }

    public UpDownCount getUpDownCount() {
        return upDownCount;
    }

    @Override
    public void request() {
        if (categoryCodes != null) {
            super.request();
        }
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        return InvestRequests.getRelationStocks(paged, categoryCodes, start, count, sortField, descending, callback);
    }

    @Override
    protected boolean handleResponse(InvestResp response, boolean refresh) {
        JsonObject data = response.getData(JsonObject.class);
        if (loadUpDownCount && data != null && data.has("UpDownCount")) {
            upDownCount = new com.google.gson.Gson().fromJson(data.get("UpDownCount"), UpDownCount.class);
        }
        return super.handleResponse(response, refresh);
    }
}
