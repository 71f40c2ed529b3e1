/*
 * Loads the Hong Kong rated pool through HKPoolModel, which holds the callback and the sortField
 * and sortOrder passed here.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKStockRate;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The Hong Kong rated stock pool. */
public class StockRateModel extends HKPoolModel<HKStockRate> {

    public StockRateModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected Call call(Callback<StkPickHKResp<HKStockRate>> callback) {
        // No page bounds are passed, so the pool comes in one call.
        return InvestRequests.getHkRateStocks(sortField, sortOrder, callback);
    }
}
