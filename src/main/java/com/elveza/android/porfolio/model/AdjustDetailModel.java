/*
 * Loads the adjustments of one portfolio account, decoded as a list of adjustment items, sending
 * the account as the zjzh parameter.
 */
package com.elveza.android.porfolio.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.portfolio.bean.PfAdjustItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** The adjustments of a contest portfolio in one stage (its portfolio account zh), latest first. */
public class AdjustDetailModel extends PfPageModel<PfAdjustItem> {

    private String zh;

    public AdjustDetailModel(DataCallback callback) {
        super(new TypeToken<List<PfAdjustItem>>() {
        }.getType(), callback);
    }

    /**
     * Set before each request; the account sent is whatever zh holds when the parameters are
     * built.
     */
    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getZh() {
        return zh;
    }

    @Override
    protected String path() {
        return "api/adjust/list";
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("zjzh", zh);
    }
}
