/*
 * Request object for the self-selected tab list. It extends NewsBaseReq and adds an args object
 * holding the info type, the securities string and the paging values. When Gson serializes it, the
 * field names become the JSON keys.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class TabSelfListReq extends NewsBaseReq implements Serializable {

    private ListItem args;

    public ListItem getArgs() {
        return args;
    }

    public void setArgs(ListItem args) {
        this.args = args;
    }

    /**
     * Static nested holder of the query values, serialized as the args object.
     */
    public static class ListItem implements Serializable {
        private int infoType;
        /**
         * A single String; nothing here splits it or checks its format.
         */
        private String securities;
        /**
         * The paging ints default to 0 and are not range-checked here.
         */
        private int pageNumber;
        private int pageSize;

        public int getInfoType() {
            return infoType;
        }

        public void setInfoType(int infoType) {
            this.infoType = infoType;
        }

        public String getSecurities() {
            return securities;
        }

        public void setSecurities(String securities) {
            this.securities = securities;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
