/*
 * Holds one stock's quote already turned into what a self-stock row sets on its views: display
 * texts, margin and halt flags, and a colour for the price. ReqHQUtil.toHQData fills every field
 * of each instance it creates, so the defaults matter only to code that builds one itself.
 */
package com.elveza.android.gubainfo.adapter.homepage.dynamic.bean;

/** A stock's quote as the dynamic page shows it: texts ready to set and the price's colour. */
public class HQData {

    /**
     * Comes from StockCodeUtil.getDisplayCode; the map holding this bean is keyed by the full code
     * with market, not by this text.
     */
    private String displayStockCode;
    private String stockName;
    /**
     * Copied from StockInfo.getRongZiRongQuanFlag.
     */
    private boolean rongFlag;
    /**
     * Copied from StockInfo.isTradingHalt.
     */
    private boolean halt;
    private String displayCurrentPrice;
    private String displayYstClosePrice;
    /**
     * A packed colour int chosen by ReqHQUtil from the sign of the stock's net change; left unset
     * it is 0, which is fully transparent.
     */
    private int currentPriceColor;

    public String getDisplayStockCode() {
        return displayStockCode;
    }

    public void setDisplayStockCode(String displayStockCode) {
        this.displayStockCode = displayStockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public boolean isRongFlag() {
        return rongFlag;
    }

    public void setRongFlag(boolean rongFlag) {
        this.rongFlag = rongFlag;
    }

    public boolean isHalt() {
        return halt;
    }

    public void setHalt(boolean halt) {
        this.halt = halt;
    }

    public String getDisplayCurrentPrice() {
        return displayCurrentPrice;
    }

    public void setDisplayCurrentPrice(String displayCurrentPrice) {
        this.displayCurrentPrice = displayCurrentPrice;
    }

    public String getDisplayYstClosePrice() {
        return displayYstClosePrice;
    }

    public void setDisplayYstClosePrice(String displayYstClosePrice) {
        this.displayYstClosePrice = displayYstClosePrice;
    }

    public int getCurrentPriceColor() {
        return currentPriceColor;
    }

    public void setCurrentPriceColor(int currentPriceColor) {
        this.currentPriceColor = currentPriceColor;
    }
}
