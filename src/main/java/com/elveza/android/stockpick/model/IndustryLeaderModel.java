package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKIndustryLeader;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import b.b_2;
import b.d;

/** The Hong Kong industry leaders. */
public class IndustryLeaderModel extends HKPoolModel<HKIndustryLeader> {

    public IndustryLeaderModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected b_2 call(d<StkPickHKResp<HKIndustryLeader>> callback) {
        return InvestRequests.getHkIndustryLeaders(sortField, sortOrder, callback);
    }
}
