/*
 * Carries one stock's display prices as ready-made strings, plus the number of decimals and a push
 * flag. All are set and read through plain accessors without parsing or checking.
 * TradeRule.isShowYesterdayPrice decides from the last price whether the previous close is shown
 * in its place.
 */
package com.elveza.service.trade.bean.quote;

/**
 * A stock's prices as the trade pages show them: last, open, high, low, limits, change rate,
 * previous close, first bid, and the decimals of its prices.
 */
public class StockGroupPriceData implements java.io.Serializable {

    /**
     * Text, not a number. TradeRule.isShowYesterdayPrice treats "—", empty text, non-numeric text
     * or zero as unknown, e.g. "0.00" parses to 0, so strYesterdayClosePrice is shown instead.
     */
    private String strNewPrice;
    private String strOpenPrice;
    private String strHighPrice;
    private String strLowPrice;
    private String strTopPrice;
    private String strDownPrice;
    /**
     * Kept as text exactly as given; no percent sign or sign handling is done here.
     */
    private String strDeltaRate;
    private String strYesterdayClosePrice;
    private String buyOne;
    private String sellOne;
    /**
     * Decimal places of the prices; an int with no range check, 0 until set.
     */
    private int delLen;
    /**
     * False until setPush(true); a plain flag with no effect inside this class.
     */
    private boolean push;

    public String getStrNewPrice() {
        return strNewPrice;
    }

    public void setStrNewPrice(String strNewPrice) {
        this.strNewPrice = strNewPrice;
    }

    public String getStrOpenPrice() {
        return strOpenPrice;
    }

    public void setStrOpenPrice(String strOpenPrice) {
        this.strOpenPrice = strOpenPrice;
    }

    public String getStrHighPrice() {
        return strHighPrice;
    }

    public void setStrHighPrice(String strHighPrice) {
        this.strHighPrice = strHighPrice;
    }

    public String getStrLowPrice() {
        return strLowPrice;
    }

    public void setStrLowPrice(String strLowPrice) {
        this.strLowPrice = strLowPrice;
    }

    public String getStrTopPrice() {
        return strTopPrice;
    }

    public void setStrTopPrice(String strTopPrice) {
        this.strTopPrice = strTopPrice;
    }

    public String getStrDownPrice() {
        return strDownPrice;
    }

    public void setStrDownPrice(String strDownPrice) {
        this.strDownPrice = strDownPrice;
    }

    public String getStrDeltaRate() {
        return strDeltaRate;
    }

    public void setStrDeltaRate(String strDeltaRate) {
        this.strDeltaRate = strDeltaRate;
    }

    public String getStrYesterdayClosePrice() {
        return strYesterdayClosePrice;
    }

    public void setStrYesterdayClosePrice(String strYesterdayClosePrice) {
        this.strYesterdayClosePrice = strYesterdayClosePrice;
    }

    public String getBuyOne() {
        return buyOne;
    }

    public void setBuyOne(String buyOne) {
        this.buyOne = buyOne;
    }

    public String getSellOne() {
        return sellOne;
    }

    public void setSellOne(String sellOne) {
        this.sellOne = sellOne;
    }

    public int getDelLen() {
        return delLen;
    }

    public void setDelLen(int delLen) {
        this.delLen = delLen;
    }

    /** Whether the prices came pushed by the server rather than answering a request. */
    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }
}
