/*
 * Holds one holder account as plain string fields with accessors and no checks; TradeRule finds a
 * holder by its market and returns its gddm, and reads khqx to decide rights.
 */
package com.elveza.service.trade.bean;

/**
 * A holder (shareholder) account: its code, market, rights and currency.
 */
public class StockHolder implements java.io.Serializable {

    private String gddm;
    /**
     * TradeRule compares this with equals, so only the exact, case-sensitive text matches, e.g.
     * "HA" matches "HA" but not "ha".
     */
    private String market;
    /**
     * Read as comma-separated codes with spaces dropped: "HGT, SGT" grants both HGT and SGT, but
     * "HGTX" does not grant HGT.
     */
    private String khqx;
    private String moneyType;
    private String dwc;
    private String gdxh;

    public String getGddm() {
        return gddm;
    }

    public void setGddm(String gddm) {
        this.gddm = gddm;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getKhqx() {
        return khqx;
    }

    public void setKhqx(String khqx) {
        this.khqx = khqx;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getDwc() {
        return dwc;
    }

    public void setDwc(String dwc) {
        this.dwc = dwc;
    }

    public String getGdxh() {
        return gdxh;
    }

    public void setGdxh(String gdxh) {
        this.gdxh = gdxh;
    }
}

