/*
 * Loads the Hong Kong value-growth pool through HKPoolModel, which holds the callback and the
 * sortField and sortOrder passed here.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKValueGrowth;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The Hong Kong value-growth stocks. */
public class ValueGrowthModel extends HKPoolModel<HKValueGrowth> {

    public ValueGrowthModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected Call call(Callback<StkPickHKResp<HKValueGrowth>> callback) {
        // No page bounds are passed, so the pool comes in one call.
        return InvestRequests.getHkValueGrowth(sortField, sortOrder, callback);
    }
}
