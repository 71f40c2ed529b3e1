/*
 * Pages through the portfolios a user created, from the portfolio server's "api/user/created"
 * path, by way of PfPageModel. The caller sets the uid and the list type before a refresh, and
 * putParams adds both to each page request next to page and pageSize.
 */
package com.elveza.android.porfolio.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.portfolio.bean.RPfDetailInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * The portfolios that a user created, of one list type (0 all, 4 those in a contest); without a
 * user, none.
 */
public class CreatePfListModel extends PfPageModel<RPfDetailInfo> {

    private String uid;
    /**
     * Sent on every request, and stays 0 until setListType is called.
     */
    private short listType;

    public CreatePfListModel(DataCallback callback) {
        super(new TypeToken<List<RPfDetailInfo>>() {
        }.getType(), callback);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setListType(short listType) {
        this.listType = listType;
    }

    public List<RPfDetailInfo> getList() {
        return getDataList();
    }

    @Override
    protected String path() {
        return "api/user/created";
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        if (uid != null) {
            params.put("uid", uid);
        }
        params.put("listType", listType);
    }
}
