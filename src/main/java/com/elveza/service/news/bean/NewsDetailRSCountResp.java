/*
 * Reply with share, read and comment counts, reported as code and message, with a DataBean holding
 * the three ints.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsDetailRSCountResp implements Serializable {

    private int code;
    private String message;
    /**
     * This is null until set, so check getData() before reading its counts.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The counts are ints, so a count left unset reads as 0 and cannot be told apart from a real
     * zero.
     */
    public static class DataBean implements Serializable {
        /**
         * The three counts are independent, and none is derived from another.
         */
        private int shareCount;
        private int readCount;
        private int commentCount;

        public int getShareCount() {
            return shareCount;
        }

        public void setShareCount(int shareCount) {
            this.shareCount = shareCount;
        }

        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }
    }
}
