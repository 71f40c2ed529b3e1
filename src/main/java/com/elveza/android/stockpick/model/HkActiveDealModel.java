package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HkActiveDeal;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The connect stocks with unusual trading, of a type (2, or 4 for the disk list). */
public class HkActiveDealModel extends HKPoolModel<HkActiveDeal> {

    private int type = 2;

    public HkActiveDealModel(DataCallback callback) {
        super(callback);
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Asks for the list again, in the current order. */
    public void refresh() {
        request();
    }

    @Override
    protected Call call(Callback<StkPickHKResp<HkActiveDeal>> callback) {
        return InvestRequests.getHkActiveDeals(type, sortField, sortOrder, callback);
    }
}
