/*
 * Pages through a portfolio account's adjustments from the same "api/adjust/list" path that
 * PfAdjustDayModel uses, but sends no stock code. setAccount must run before the first refresh.
 */
package com.elveza.android.porfolio.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.portfolio.bean.PfAdjustItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** The adjustments of a user's portfolio account, latest first. */
public class RPfAdjustModel extends PfPageModel<PfAdjustItem> {

    private String uid;
    private String zjzh;

    public RPfAdjustModel(DataCallback callback) {
        super(new TypeToken<List<PfAdjustItem>>() {
        }.getType(), callback);
    }

    public void setAccount(String uid, String zjzh) {
        this.uid = uid;
        this.zjzh = zjzh;
    }

    @Override
    protected String path() {
        return "api/adjust/list";
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        if (uid != null) {
            params.put("uid", uid);
        }
        // Unlike uid, zjzh is put even when null, so this key is present on every request.
        params.put("zjzh", zjzh);
    }
}
