/*
 * Holds one row of the stock item list as six String fields that Gson sets from matching JSON
 * keys; StockItemListResp.DataBean collects these rows.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class StockItemListItem implements Serializable {

    private String code;
    /**
     * A separate field from code, and each is set only from its own JSON key.
     */
    private String infoCode;
    private String title;
    /**
     * Kept as text; sorting rows by date needs parsing first.
     */
    private String date;
    private String source;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInfoCode() {
        return infoCode;
    }

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
