/*
 * Fetches the whole pool of Hong Kong stocks in their strongest stage in one request, in
 * HKPoolModel's sort order.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKNewHighStage;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The Hong Kong stocks in their strongest stage. */
public class NewHighStageModel extends HKPoolModel<HKNewHighStage> {

    public NewHighStageModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected Call call(Callback<StkPickHKResp<HKNewHighStage>> callback) {
        // The sort field and order are sent as set, defaulting to null and -1.
        return InvestRequests.getHkNewHighStages(sortField, sortOrder, callback);
    }
}
