package com.elveza.service.guba.bean;

/**
 * A stock on a user's self-stock list as their dynamic page shows it: its code as the server sends
 * it (secu code), how long it has been followed, and the quote filled in by the page.
 */
public class DynamicSelfStock {

    private String secu_code;
    private int follow_days;
    private String stockCode;
    private String stockName;
    private boolean rong;
    private String currentPrice;
    private int currentPriceColor;

    public String getSecuCode() {
        return secu_code;
    }

    public int getFollowDays() {
        return follow_days;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public boolean isRong() {
        return rong;
    }

    public void setRong(boolean rong) {
        this.rong = rong;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public int getCurrentPriceColor() {
        return currentPriceColor;
    }

    public void setCurrentPriceColor(int currentPriceColor) {
        this.currentPriceColor = currentPriceColor;
    }
}
