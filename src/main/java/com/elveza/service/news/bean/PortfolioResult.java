/*
 * Top-level wrapper that Gson fills from the portfolio answer: an int rc, a String me and a list
 * of PortfolioData entries.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class PortfolioResult implements Serializable {

    private int rc;
    private String me;
    /**
     * Stays null when the answer has no data key, so check it before iterating.
     */
    private ArrayList<PortfolioData> data;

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

    public ArrayList<PortfolioData> getData() {
        return data;
    }

    public void setData(ArrayList<PortfolioData> data) {
        this.data = data;
    }
}
