/*
 * A request carrying NewsBaseReq's common fields plus an ArgsBean with a single id.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsSimilarReq extends NewsBaseReq implements Serializable {

    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    public static class ArgsBean implements Serializable {
        private String id;

        /**
         * The only constructor takes the id, so an ArgsBean cannot be built without one.
         */
        public ArgsBean(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
