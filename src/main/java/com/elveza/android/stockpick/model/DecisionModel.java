/*
 * Fetches the whole DK decision pool in one request, ordered by the sortField and sortOrder that
 * HKPoolModel holds.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKDKDecision;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The Hong Kong DK decision pool. */
public class DecisionModel extends HKPoolModel<HKDKDecision> {

    public DecisionModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected Call call(Callback<StkPickHKResp<HKDKDecision>> callback) {
        // The sort field is sent as set, or null if it was never set.
        return InvestRequests.getHkDkDecisions(sortField, sortOrder, callback);
    }
}
