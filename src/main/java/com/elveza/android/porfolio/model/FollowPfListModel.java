/*
 * Pages through the portfolios a user follows, from "api/user/follows", by way of PfPageModel.
 * Before a refresh the caller sets the uid, the locally followed accounts, or both. putParams
 * sends each of the two that is not null, so with neither set only page and pageSize go out.
 */
package com.elveza.android.porfolio.model;

import android.text.TextUtils;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.portfolio.bean.RPfDetailInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * The portfolios that a user follows; signed out, those followed on this device (their accounts
 * kept by {@link com.elveza.android.porfolio.util.PfLocalFollowCache}).
 */
public class FollowPfListModel extends PfPageModel<RPfDetailInfo> {

    private String uid;
    private List<String> localFollows;

    public FollowPfListModel(DataCallback callback) {
        super(new TypeToken<List<RPfDetailInfo>>() {
        }.getType(), callback);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setLocalFollows(List<String> localFollows) {
        this.localFollows = localFollows;
    }

    public List<RPfDetailInfo> getList() {
        return getDataList();
    }

    @Override
    protected String path() {
        return "api/user/follows";
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        if (uid != null) {
            params.put("uid", uid);
        }
        if (localFollows != null) {
            // The accounts go as one comma-separated text, e.g. ["A1","B2"] becomes "A1,B2"; an
            // empty list sends an empty value rather than leaving the key out.
            params.put("zjzhs", TextUtils.join(",", localFollows));
        }
    }
}
