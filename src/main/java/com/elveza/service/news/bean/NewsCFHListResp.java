/*
 * Reply holding rc, me and a DataBean with a list of NewsCFHDataBean articles and a condition
 * string.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsCFHListResp implements Serializable {

    private int rc;
    private String me;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Unlike GubaCFHListResp.DataBean, this one has no totals, and its items are NewsCFHDataBean,
     * which add authorName and image.
     */
    public static class DataBean implements Serializable {
        /**
         * This is null until set, and the class does not replace a null list with an empty one.
         */
        private ArrayList<NewsCFHDataBean> items;
        private String condition;

        public ArrayList<NewsCFHDataBean> getItems() {
            return items;
        }

        public void setItems(ArrayList<NewsCFHDataBean> items) {
            this.items = items;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }
    }
}
