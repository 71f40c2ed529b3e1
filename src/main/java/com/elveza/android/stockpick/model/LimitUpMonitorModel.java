package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.LimitUpMonitor;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The day's limit-up stocks of a kind (1 natural, 2 one-price, 3 touched), in the order of a sort
 * field ("0" descending, "1" ascending; none: the service's order).
 */
public class LimitUpMonitorModel extends InvestListModel<LimitUpMonitor> {

    private int monitorType = 1;
    private String order;

    public LimitUpMonitorModel(boolean paged, DataCallback callback) {
        super(paged, LimitUpMonitor.class, callback);
    }

    public void setMonitorType(int monitorType) {
        this.monitorType = monitorType;
    }

    public void setSort(String sort, String order) {
        this.sort = sort;
        this.order = order;
    }

    /** Asks for the list in the given order. */
    public void request(String sort, String order) {
        setSort(sort, order);
        request();
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        return InvestRequests.getLimitUpSum(monitorType, start, count, date, sort, order, callback);
    }
}
