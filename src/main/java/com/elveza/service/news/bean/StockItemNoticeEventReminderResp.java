/*
 * Response wrapper that Gson fills from the notice and event reminder answer: an int rc, a String
 * me and a list of ListItem events. Its list sits directly at the top level, not inside a nested
 * data object.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class StockItemNoticeEventReminderResp implements Serializable {

    private int rc;
    private String me;
    /**
     * Read from the top-level key listItem; it stays null when that key is missing.
     */
    private ArrayList<StockItemNoticeEventReminderResp.ListItem> listItem;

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

    public ArrayList<StockItemNoticeEventReminderResp.ListItem> getListItem() {
        return listItem;
    }

    public void setListItem(ArrayList<StockItemNoticeEventReminderResp.ListItem> listItem) {
        this.listItem = listItem;
    }

    /**
     * One reminder with date, title, content and type, all kept as text. It is a different class
     * from the ListItem types nested in StockItemListReq and TabSelfListReq, so imports must name
     * the outer class.
     */
    public static class ListItem implements Serializable {
        private String date;
        private String title;
        private String content;
        private String type;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
