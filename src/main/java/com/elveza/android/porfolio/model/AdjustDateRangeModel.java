/*
 * Loads the stages of a user's contest portfolio from the stages endpoint, decoded as a list of
 * stage ranges, sending only the uid.
 */
package com.elveza.android.porfolio.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.portfolio.bean.CPfAdjustDateRange;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** The stages of a user's contest portfolio; the first entry is the whole contest. */
public class AdjustDateRangeModel extends PfPageModel<CPfAdjustDateRange> {

    private String uid;

    public AdjustDateRangeModel(DataCallback callback) {
        super(new TypeToken<List<CPfAdjustDateRange>>() {
        }.getType(), callback);
    }

    /**
     * Set before a request; until then the uid sent is null.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    protected String path() {
        return "api/contest/stages";
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("uid", uid);
    }
}
