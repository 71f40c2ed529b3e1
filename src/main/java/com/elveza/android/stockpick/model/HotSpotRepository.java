/*
 * Loads the themes that were hot lately as RecentHot rows, parsed by InvestListModel.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.RecentHot;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The themes that were hot lately. */
public class HotSpotRepository extends InvestListModel<RecentHot> {

    public HotSpotRepository(boolean paged, DataCallback callback) {
        super(paged, RecentHot.class, callback);
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        // start and count are not passed on, so a load more asks for the same list as a refresh.
        return InvestRequests.getRecentHot(callback);
    }
}
