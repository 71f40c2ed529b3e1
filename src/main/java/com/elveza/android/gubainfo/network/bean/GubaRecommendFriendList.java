package com.elveza.android.gubainfo.network.bean;

import com.elveza.android.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

/** A page of users (the following and fans lists): rc 1 for success, me the server's message. */
public class GubaRecommendFriendList implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rc;
    private String me;
    private int count;
    private List<UserInfo> re;

    /** The page in the text, or null when it is no such JSON. */
    public static GubaRecommendFriendList parseData(String json) {
        try {
            return JsonUtil.fromJson(json, GubaRecommendFriendList.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getRc() {
        return rc;
    }

    public String getMe() {
        return me;
    }

    public int getCount() {
        return count;
    }

    public List<UserInfo> getDatalist() {
        return re;
    }
}
