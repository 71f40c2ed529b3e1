/*
 * Adds five text fields to the bank code and name inherited from BankRef, each with a plain getter
 * and setter that store the value unchecked. It is Serializable through BankRef, and
 * BankDayAccount extends it, so those records carry these fields too.
 */
package com.elveza.service.trade.bean;

/**
 * A transfer between bank and cash account.
 */
public class BankTransfer extends BankRef {

    private String zzrq;
    private String zzsj;
    private String zzje;
    private String ywmc;
    private String cljg;

    public String getZzrq() {
        return zzrq;
    }

    public void setZzrq(String zzrq) {
        this.zzrq = zzrq;
    }

    public String getZzsj() {
        return zzsj;
    }

    public void setZzsj(String zzsj) {
        this.zzsj = zzsj;
    }

    public String getZzje() {
        return zzje;
    }

    public void setZzje(String zzje) {
        this.zzje = zzje;
    }

    public String getYwmc() {
        return ywmc;
    }

    public void setYwmc(String ywmc) {
        this.ywmc = ywmc;
    }

    public String getCljg() {
        return cljg;
    }

    public void setCljg(String cljg) {
        this.cljg = cljg;
    }
}

