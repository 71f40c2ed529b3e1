/*
 * A list request: NewsBaseReq's common fields plus an ArgsBean with uid, page number, page size
 * and condition, the same shape as GubaCFHListReq.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsCFHListReq extends NewsBaseReq implements Serializable {

    /**
     * This is null until setArgs is called.
     */
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    /**
     * It is a separate class from GubaCFHListReq.ArgsBean despite having the same fields. With no
     * constructor declared, pageNumber and pageSize start at 0 until set.
     */
    public static class ArgsBean implements Serializable {
        private String uid;
        private int pageNumber;
        private int pageSize;
        private String condition;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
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
