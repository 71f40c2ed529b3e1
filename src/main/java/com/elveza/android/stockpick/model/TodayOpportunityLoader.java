/*
 * Loads today's opportunities as one list through InvestListModel and hands out the loaded rows
 * through getItems.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.TodayOpportunity;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** Today's opportunities: the themes to watch today. */
public class TodayOpportunityLoader extends InvestListModel<TodayOpportunity> {

    public TodayOpportunityLoader(boolean paged, DataCallback callback) {
        super(paged, TodayOpportunity.class, callback);
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        // Start and count are ignored, so the whole list comes in one call whatever the paging.
        return InvestRequests.getTodayOpportunities(callback);
    }

    /**
     * Returns the model's list field itself.
     */
    public java.util.List<TodayOpportunity> getItems() {
        return dataList;
    }
}
