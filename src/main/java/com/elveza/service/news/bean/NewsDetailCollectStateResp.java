/*
 * Reply listing collect states: rc and me, and a list re of ReBean entries, each holding an id and
 * a boolean is_collect.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsDetailCollectStateResp implements Serializable {

    private int rc;
    private String me;
    /**
     * re is a list, not a map, so finding the state of a given id means scanning it; duplicate ids
     * are kept as they come.
     */
    private ArrayList<ReBean> re;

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

    public ArrayList<ReBean> getRe() {
        return re;
    }

    public void setRe(ArrayList<ReBean> re) {
        this.re = re;
    }

    public static class ReBean implements Serializable {
        private String id;
        private boolean is_collect;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The getter name applies the JavaBean is-prefix to the field is_collect.
         */
        public boolean isIs_collect() {
            return is_collect;
        }

        public void setIs_collect(boolean is_collect) {
            this.is_collect = is_collect;
        }
    }
}
