package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.RecentHot;
import com.elveza.service.invest.InvestRequests;

import b.b_2;
import b.d;

/** The themes that were hot lately. */
public class HotSpotRepository extends InvestListModel<RecentHot> {

    public HotSpotRepository(boolean paged, DataCallback callback) {
        super(paged, RecentHot.class, callback);
    }

    @Override
    protected b_2 call(int start, int count, d<InvestResp> callback) {
        return InvestRequests.getRecentHot(callback);
    }
}
