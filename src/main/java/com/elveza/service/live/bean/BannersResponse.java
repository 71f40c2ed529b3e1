/*
 * Wraps a banner list with a numeric code rc and text me; when the JSON lacks a key, rc stays 0
 * and me and data stay null, so data is checked before iterating.
 */
package com.elveza.service.live.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class BannersResponse implements Serializable {

    private int rc;
    private String me;
    private ArrayList<Banner> data;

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

    public ArrayList<Banner> getData() {
        return data;
    }

    public void setData(ArrayList<Banner> data) {
        this.data = data;
    }
}
