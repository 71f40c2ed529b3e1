package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKValueGrowth;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import b.b_2;
import b.d;

/** The Hong Kong value-growth stocks. */
public class ValueGrowthModel extends HKPoolModel<HKValueGrowth> {

    public ValueGrowthModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected b_2 call(d<StkPickHKResp<HKValueGrowth>> callback) {
        return InvestRequests.getHkValueGrowth(sortField, sortOrder, callback);
    }
}
