/*
 * Body of MyNewsService.fetchSelfMessages: the fields rc and me, and a list of SelfMsgItem
 * entries.
 */
package com.elveza.service.mynews.bean.selfmsg;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class SelfMsgData implements Serializable {

    private int rc;
    private String me;
    /**
     * This stays null when never set, so check it before iterating.
     */
    private ArrayList<SelfMsgItem> data;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMe() {
        return me;
    }

    public void setMe(String me) {
        this.me = me;
    }

    public ArrayList<SelfMsgItem> getData() {
        return data;
    }

    public void setData(ArrayList<SelfMsgItem> data) {
        this.data = data;
    }
}
