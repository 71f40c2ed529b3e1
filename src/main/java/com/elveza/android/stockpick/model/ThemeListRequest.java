package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.AllTheme;
import com.elveza.service.invest.InvestRequests;

import b.b_2;
import b.d;

/** The hot themes, a page at a time. */
public class ThemeListRequest extends InvestListModel<AllTheme> {

    public ThemeListRequest(boolean paged, DataCallback callback) {
        super(paged, AllTheme.class, callback);
    }

    @Override
    protected b_2 call(int start, int count, d<InvestResp> callback) {
        return InvestRequests.getAllThemes(start, count, callback);
    }
}
