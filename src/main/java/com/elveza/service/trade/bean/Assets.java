/*
 * Holds one currency's cash and value figures as text, each field with a plain getter and setter
 * that neither parse nor check the value. Being Serializable with only String fields, it can be
 * serialized whole.
 */
package com.elveza.service.trade.bean;

/**
 * The cash of an account in one currency: balance, available and withdrawable cash, market
 * value, total assets and profit; the HK connect's figures for the HK fields.
 */
public class Assets implements java.io.Serializable {

    /**
     * Kept as text like the amounts; nothing here ties the amounts to it or checks it.
     */
    private String moneyType;
    private String zjye;
    private String kyzj;
    private String kqzj;
    private String djzj;
    private String zxsz;
    private String zzc;
    private String ljyk;
    /**
     * These four fields are separate from the general ones above; setting one never updates
     * another, such as the total.
     */
    private String hkkyzj;
    private String hkzxsz;
    private String hgtljyk;
    private String sgtljyk;

    /**
     * Every getter returns the stored text unchanged, or null if it was never set, so code that
     * calculates with these amounts must parse them and handle null or non-numeric text itself.
     */
    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getZjye() {
        return zjye;
    }

    public void setZjye(String zjye) {
        this.zjye = zjye;
    }

    public String getKyzj() {
        return kyzj;
    }

    public void setKyzj(String kyzj) {
        this.kyzj = kyzj;
    }

    public String getKqzj() {
        return kqzj;
    }

    public void setKqzj(String kqzj) {
        this.kqzj = kqzj;
    }

    public String getDjzj() {
        return djzj;
    }

    public void setDjzj(String djzj) {
        this.djzj = djzj;
    }

    public String getZxsz() {
        return zxsz;
    }

    public void setZxsz(String zxsz) {
        this.zxsz = zxsz;
    }

    public String getZzc() {
        return zzc;
    }

    public void setZzc(String zzc) {
        this.zzc = zzc;
    }

    public String getLjyk() {
        return ljyk;
    }

    public void setLjyk(String ljyk) {
        this.ljyk = ljyk;
    }

    public String getHkkyzj() {
        return hkkyzj;
    }

    public void setHkkyzj(String hkkyzj) {
        this.hkkyzj = hkkyzj;
    }

    public String getHkzxsz() {
        return hkzxsz;
    }

    public void setHkzxsz(String hkzxsz) {
        this.hkzxsz = hkzxsz;
    }

    public String getHgtljyk() {
        return hgtljyk;
    }

    public void setHgtljyk(String hgtljyk) {
        this.hgtljyk = hgtljyk;
    }

    public String getSgtljyk() {
        return sgtljyk;
    }

    public void setSgtljyk(String sgtljyk) {
        this.sgtljyk = sgtljyk;
    }
}

