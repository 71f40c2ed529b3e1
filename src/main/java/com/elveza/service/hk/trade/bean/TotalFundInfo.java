/*
 * Holds one currency's asset figures as plain strings, set field by field through the setters and
 * read back through the getters; the class does no parsing, checking or arithmetic, so the number
 * format is whatever the caller or deserializer stores.
 */
package com.elveza.service.hk.trade.bean;

/** The account's assets in one currency: total (zzc), cash (kqzj), buying power (kygml), market value (zxsz), position profit (ccyk), today's profit (drckyk). */
public class TotalFundInfo implements java.io.Serializable {
    /**
     * Names the currency the other six figures are in; nothing here ties them together, so whoever
     * fills this object sets it alongside them.
     */
    private String hblx;
    /**
     * Every amount is a String, and a field never set reads back as null rather than zero.
     */
    private String zzc;
    private String kqzj;
    private String kygml;
    private String zxsz;
    private String ccyk;
    private String drckyk;

    public String getHblx() {
        return hblx;
    }

    public void setHblx(String hblx) {
        this.hblx = hblx;
    }

    public String getZzc() {
        return zzc;
    }

    public void setZzc(String zzc) {
        this.zzc = zzc;
    }

    public String getKqzj() {
        return kqzj;
    }

    public void setKqzj(String kqzj) {
        this.kqzj = kqzj;
    }

    public String getKygml() {
        return kygml;
    }

    public void setKygml(String kygml) {
        this.kygml = kygml;
    }

    public String getZxsz() {
        return zxsz;
    }

    public void setZxsz(String zxsz) {
        this.zxsz = zxsz;
    }

    public String getCcyk() {
        return ccyk;
    }

    public void setCcyk(String ccyk) {
        this.ccyk = ccyk;
    }

    public String getDrckyk() {
        return drckyk;
    }

    public void setDrckyk(String drckyk) {
        this.drckyk = drckyk;
    }
}
