/*
 * Loads the stocks that often reached their limit up lately, as of the date set on
 * InvestListModel, as DigRecent rows.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.DigRecent;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The stocks that often reached their limit up lately, as of a day. */
public class LimitUpRegularsModel extends InvestListModel<DigRecent> {

    public LimitUpRegularsModel(boolean paged, DataCallback callback) {
        super(paged, DigRecent.class, callback);
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        // Always sends null as the sort field and 0 as the sort type, whatever sort the caller
        // set.
        return InvestRequests.getDigRecent(start, count, date, null, 0, callback);
    }
}
