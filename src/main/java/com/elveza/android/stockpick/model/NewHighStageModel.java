package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.HKNewHighStage;
import com.elveza.service.bean.StkPickHKResp;
import com.elveza.service.invest.InvestRequests;

import b.b_2;
import b.d;

/** The Hong Kong stocks in their strongest stage. */
public class NewHighStageModel extends HKPoolModel<HKNewHighStage> {

    public NewHighStageModel(DataCallback callback) {
        super(callback);
    }

    @Override
    protected b_2 call(d<StkPickHKResp<HKNewHighStage>> callback) {
        return InvestRequests.getHkNewHighStages(sortField, sortOrder, callback);
    }
}
