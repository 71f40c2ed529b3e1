/*
 * Fetches the whole Hong Kong industry-leader pool in one request, in the order that HKPoolModel's
 * sort settings give.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKIndustryLeader;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The Hong Kong industry leaders. */
public class IndustryLeaderModel extends HKPoolModel<HKIndustryLeader> {

    public IndustryLeaderModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected Call call(Callback<StkPickHKResp<HKIndustryLeader>> callback) {
        // The sort field and order are sent as set, defaulting to null and -1.
        return InvestRequests.getHkIndustryLeaders(sortField, sortOrder, callback);
    }
}
