/*
 * Reply to a list request, reported with code and message rather than the rc and me of
 * NewsCFHListResp. Its DataBean carries a condition string, a list of ItemsBean articles and two
 * totals. Each ItemsBean holds an article code, title, digest, show time, and read and comment
 * counts.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class GubaCFHListResp implements Serializable {

    private int code;
    private String message;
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
     * ItemsBean is declared before DataBean's own fields; the nested class is static, so an item
     * can exist without a DataBean.
     */
    public static class DataBean implements Serializable {
        /**
         * Like NewsCFHDataBean but without authorName and image, and a distinct type, so lists of
         * the two cannot be mixed.
         */
        public static class ItemsBean implements Serializable {
            private String artCode;
            private String title;
            private String digest;
            private String showTime;
            /**
             * The counts are ints, so a count missing from the reply cannot be told apart from 0.
             */
            private int readCount;
            private int commentCount;

            public String getArtCode() {
                return artCode;
            }

            public void setArtCode(String artCode) {
                this.artCode = artCode;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDigest() {
                return digest;
            }

            public void setDigest(String digest) {
                this.digest = digest;
            }

            public String getShowTime() {
                return showTime;
            }

            public void setShowTime(String showTime) {
                this.showTime = showTime;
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

        /**
         * This is the response's own condition string, kept apart from the condition sent in the
         * request's ArgsBean; nothing here links the two.
         */
        private String condition;
        private ArrayList<GubaCFHListResp.DataBean.ItemsBean> items;
        /**
         * This total is stored separately from items, so it need not match items.size(); nothing
         * here checks one against the other.
         */
        private int totalArticlNum;
        /**
         * This is likewise not derived from the items' readCount values, and it is 0 when unset.
         */
        private int totalReadNum;

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public ArrayList<GubaCFHListResp.DataBean.ItemsBean> getItems() {
            return items;
        }

        public void setItems(ArrayList<GubaCFHListResp.DataBean.ItemsBean> items) {
            this.items = items;
        }

        public int getTotalArticlNum() {
            return totalArticlNum;
        }

        public void setTotalArticlNum(int totalArticlNum) {
            this.totalArticlNum = totalArticlNum;
        }

        public int getTotalReadNum() {
            return totalReadNum;
        }

        public void setTotalReadNum(int totalReadNum) {
            this.totalReadNum = totalReadNum;
        }
    }
}
