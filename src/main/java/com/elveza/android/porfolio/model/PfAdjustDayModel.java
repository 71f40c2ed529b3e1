/*
 * Pages through one stock's adjustments in a portfolio account, from "api/adjust/list". The
 * account and the stock code are fixed at construction and sent as "zjzh" and "code" on every page
 * request.
 */
package com.elveza.android.porfolio.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.portfolio.bean.PfAdjustItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** The adjustments of one stock in a portfolio account, day by day, latest first. */
public class PfAdjustDayModel extends PfPageModel<PfAdjustItem> {

    /**
     * Final, so one model serves one account and stock; another pair needs a new instance.
     */
    private final String zjzh;
    private final String stockCode;

    public PfAdjustDayModel(String zjzh, String stockCode, DataCallback callback) {
        super(new TypeToken<List<PfAdjustItem>>() {
        }.getType(), callback);
        this.zjzh = zjzh;
        this.stockCode = stockCode;
    }

    @Override
    protected String path() {
        return "api/adjust/list";
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("zjzh", zjzh);
        params.put("code", stockCode);
    }
}
