/*
 * Details of one SelfMsgItem: the time shown, the stock's name, code and bar id, and the message
 * content, each kept as a String.
 */
package com.elveza.service.mynews.bean.selfmsg;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class SelfMsgValue implements Serializable {

    /**
     * The time is kept as the text received; nothing here parses it, so any date handling falls to
     * the caller.
     */
    private String showTime;
    private String stockName;
    private String stockCode;
    /**
     * stockBarId is separate from stockCode, and nothing here derives one from the other.
     */
    private String stockBarId;
    private String content;

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockBarId() {
        return stockBarId;
    }

    public void setStockBarId(String stockBarId) {
        this.stockBarId = stockBarId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
