/*
 * Response wrapper that Gson fills from the tab list answer: an int rc, a String me and a DataBean
 * wrapping the list of TabSelfListItem rows.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class TabSelfListResp implements Serializable {

    private int rc;
    private String me;
    /**
     * Read from the key dataBean, after the field name; it stays null when that key is missing.
     */
    private DataBean dataBean;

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

    public DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public static class DataBean implements Serializable {
        /**
         * Null when the key is absent, so check it before iterating.
         */
        private ArrayList<TabSelfListItem> tabSelfList;

        public ArrayList<TabSelfListItem> getTabSelfList() {
            return tabSelfList;
        }

        public void setTabSelfList(ArrayList<TabSelfListItem> tabSelfList) {
            this.tabSelfList = tabSelfList;
        }
    }
}
