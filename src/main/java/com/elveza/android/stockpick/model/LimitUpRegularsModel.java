package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.DigRecent;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.invest.InvestRequests;

import b.b_2;
import b.d;

/** The stocks that often reached their limit up lately, as of a day. */
public class LimitUpRegularsModel extends InvestListModel<DigRecent> {

    public LimitUpRegularsModel(boolean paged, DataCallback callback) {
        super(paged, DigRecent.class, callback);
    }

    @Override
    protected b_2 call(int start, int count, d<InvestResp> callback) {
        return InvestRequests.getDigRecent(start, count, date, null, 0, callback);
    }
}
