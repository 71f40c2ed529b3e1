/*
 * Request for one item's counts: NewsBaseReq's fields plus an ArgsBean holding a type and an
 * infoCode.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsDetailRSCountReq extends NewsBaseReq implements Serializable {

    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    /**
     * It has no no-argument constructor, so an ArgsBean must be built with both values.
     */
    public static class ArgsBean implements Serializable {
        private String infoCode;
        private String type;

        /** type: "news" or "report". */
        public ArgsBean(String type, String infoCode) {
            // The constructor takes type first, then infoCode; both are Strings, so swapped
            // arguments still compile.
            this.type = type;
            this.infoCode = infoCode;
        }

        public String getInfoCode() {
            return infoCode;
        }

        public void setInfoCode(String infoCode) {
            this.infoCode = infoCode;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
