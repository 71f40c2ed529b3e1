/*
 * Reply reported as code and message, with a DataBean holding a total and a list of NewsItem.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsSimilarResp implements Serializable {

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

    public static class DataBean implements Serializable {
        /**
         * total is stored apart from items, so it need not equal items.size(); for example, a
         * reply could give total 50 with 10 items, and nothing here checks them.
         */
        private int total;
        /**
         * This is null until set; the entries are the same NewsItem type used in NewsListResp.
         */
        private ArrayList<NewsItem> items;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public ArrayList<NewsItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<NewsItem> items) {
            this.items = items;
        }
    }
}
