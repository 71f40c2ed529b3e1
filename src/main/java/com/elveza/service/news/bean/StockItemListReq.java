/*
 * Request object for the stock item list. It extends NewsBaseReq and adds compress and version
 * ints plus an args object that holds the query and paging values. When Gson serializes it, the
 * field names become the JSON keys.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class StockItemListReq extends NewsBaseReq implements Serializable {

    private ListItem args;
    /**
     * compress and version are ints and stay 0 unless a setter is called.
     */
    private int compress;
    private int version;

    public ListItem getArgs() {
        return args;
    }

    public void setArgs(ListItem args) {
        this.args = args;
    }

    public int getCompress() {
        return compress;
    }

    public void setCompress(int compress) {
        this.compress = compress;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Holds the query: security code, sort type, market, page number and size, and a condition
     * string. It is static, so it can be created and serialized without an outer request object.
     */
    public static class ListItem implements Serializable {
        private String securityCode;
        private String sortType;
        private String market;
        /**
         * pageNumber and pageSize default to 0, and nothing here checks their range, so callers
         * must set both before sending.
         */
        private int pageNumber;
        private int pageSize;
        /**
         * Has the same name as the condition field in StockItemListResp.DataBean, but nothing in
         * these beans copies one to the other.
         */
        private String condition;

        public String getSecurityCode() {
            return securityCode;
        }

        public void setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
        }

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public String getSortType() {
            return sortType;
        }

        public void setSortType(String sortType) {
            this.sortType = sortType;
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

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }
    }
}
