/*
 * Extends BankTransfer, so one record carries the bank's code and name, the transfer fields and
 * these cash-movement fields, all as text except the int dwc. queryType marks whether the record
 * came from the daily or the history query; it is a public field that no setter here fills, so
 * whoever builds the record must assign it or it stays null.
 */
package com.elveza.service.trade.bean;

/**
 * A cash movement: for the day (bank transfers) or from the history (fund flow).
 */
public class BankDayAccount extends BankTransfer {

    /** Which query a record comes from. */
    public enum QueryType {
        /**
         * The constants are lowercase, so reading one by name with valueOf needs exactly daily or
         * history; any other text throws IllegalArgumentException.
         */
        daily, history
    }

    /**
     * Null until assigned; code that switches on it must handle null, since a switch on a null
     * enum throws NullPointerException.
     */
    public QueryType queryType;

    /**
     * Every String field below starts null and keeps whatever text the reply gave, with no
     * parsing; amounts and dates must be parsed by callers.
     */
    private String money_type;
    private String fshye;
    private String qrxx;
    private String sqh;
    private String wtbh;
    private String zjzh;
    /**
     * This date and time pair is separate from the one inherited from BankTransfer; nothing copies
     * one pair into the other.
     */
    private String fsrq;
    private String fssj;
    private String zqdm;
    private String zqmc;
    private String ywdm;
    private String fsje;
    private String zjye;
    private String gfye;
    private String cjsl;
    private String cjjg;
    private String cjje;
    private String market;
    private String gddm;
    private String qsrq;
    private String ywrq;
    /**
     * The only numeric field: when never set it reads 0, where the text fields read null, so 0
     * cannot tell an absent value from a real zero.
     */
    private int dwc;

    public String getMoney_type() {
        return money_type;
    }

    public void setMoney_type(String money_type) {
        this.money_type = money_type;
    }

    public String getFshye() {
        return fshye;
    }

    public void setFshye(String fshye) {
        this.fshye = fshye;
    }

    public String getQrxx() {
        return qrxx;
    }

    public void setQrxx(String qrxx) {
        this.qrxx = qrxx;
    }

    public String getSqh() {
        return sqh;
    }

    public void setSqh(String sqh) {
        this.sqh = sqh;
    }

    public String getWtbh() {
        return wtbh;
    }

    public void setWtbh(String wtbh) {
        this.wtbh = wtbh;
    }

    public String getZjzh() {
        return zjzh;
    }

    public void setZjzh(String zjzh) {
        this.zjzh = zjzh;
    }

    public String getFsrq() {
        return fsrq;
    }

    public void setFsrq(String fsrq) {
        this.fsrq = fsrq;
    }

    public String getFssj() {
        return fssj;
    }

    public void setFssj(String fssj) {
        this.fssj = fssj;
    }

    public String getZqdm() {
        return zqdm;
    }

    public void setZqdm(String zqdm) {
        this.zqdm = zqdm;
    }

    public String getZqmc() {
        return zqmc;
    }

    public void setZqmc(String zqmc) {
        this.zqmc = zqmc;
    }

    public String getYwdm() {
        return ywdm;
    }

    public void setYwdm(String ywdm) {
        this.ywdm = ywdm;
    }

    public String getFsje() {
        return fsje;
    }

    public void setFsje(String fsje) {
        this.fsje = fsje;
    }

    public String getZjye() {
        return zjye;
    }

    public void setZjye(String zjye) {
        this.zjye = zjye;
    }

    public String getGfye() {
        return gfye;
    }

    public void setGfye(String gfye) {
        this.gfye = gfye;
    }

    public String getCjsl() {
        return cjsl;
    }

    public void setCjsl(String cjsl) {
        this.cjsl = cjsl;
    }

    public String getCjjg() {
        return cjjg;
    }

    public void setCjjg(String cjjg) {
        this.cjjg = cjjg;
    }

    public String getCjje() {
        return cjje;
    }

    public void setCjje(String cjje) {
        this.cjje = cjje;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getGddm() {
        return gddm;
    }

    public void setGddm(String gddm) {
        this.gddm = gddm;
    }

    public String getQsrq() {
        return qsrq;
    }

    public void setQsrq(String qsrq) {
        this.qsrq = qsrq;
    }

    public String getYwrq() {
        return ywrq;
    }

    public void setYwrq(String ywrq) {
        this.ywrq = ywrq;
    }

    public int getDwc() {
        return dwc;
    }

    public void setDwc(int dwc) {
        this.dwc = dwc;
    }
}

