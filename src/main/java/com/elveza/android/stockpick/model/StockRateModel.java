package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKStockRate;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import b.b_2;
import b.d;

/** The Hong Kong rated stock pool. */
public class StockRateModel extends HKPoolModel<HKStockRate> {

    public StockRateModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected b_2 call(d<StkPickHKResp<HKStockRate>> callback) {
        return InvestRequests.getHkRateStocks(sortField, sortOrder, callback);
    }
}
