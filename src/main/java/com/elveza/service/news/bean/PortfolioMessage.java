/*
 * Holds one portfolio trade message as String fields that Gson sets by matching JSON keys to field
 * names, and PortfolioData carries one of these per entry. Renaming a field changes which key it
 * reads, so names stay as they are.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class PortfolioMessage implements Serializable {

    /**
     * Every field here is a String, so price and dealTime reach callers unparsed and must be
     * parsed before any arithmetic or time comparison; a key missing from the JSON leaves its
     * field null.
     */
    private String style;
    private String portfolioId;
    private String portfolioName;
    private String operate;
    private String stockName;
    private String stockCode;
    private String price;
    private String dealTime;

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getPortfolioId() {
        return portfolioId;
    }

    public void setPortfolioId(String portfolioId) {
        this.portfolioId = portfolioId;
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public void setPortfolioName(String portfolioName) {
        this.portfolioName = portfolioName;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }
}
