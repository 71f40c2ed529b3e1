/*
 * Pages through a user's portfolios from "api/user/portfolios" as PfInfo rows, by way of
 * PfPageModel; setUid supplies the user before a refresh.
 */
package com.elveza.android.porfolio.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.portfolio.bean.PfInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** The portfolios of a user, as the user's home page shows them. */
public class UserHomePfListModel extends PfPageModel<PfInfo> {

    private String uid;

    public UserHomePfListModel(DataCallback callback) {
        super(new TypeToken<List<PfInfo>>() {
        }.getType(), callback);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    protected String path() {
        return "api/user/portfolios";
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        // Put without a null check, so an unset uid goes out as a null value under "uid".
        params.put("uid", uid);
    }
}
