/*
 * Adds to the bank code and name inherited from BankRef the bank's currency, account number and
 * the text flags telling which passwords each transfer direction and the balance query need. Every
 * field is a String with a plain getter and setter, so flags stay as the reply's text and callers
 * compare it themselves.
 */
package com.elveza.service.trade.bean;

/**
 * A bank bound to the cash account: code, name, currency, card number and which passwords (fund
 * y/n, bank y/n) each transfer direction and the balance query ask for.
 */
public class Bank extends BankRef {

    /**
     * Fields start null and stay so until set; the flag getters return null rather than a no when
     * the reply lacked the key.
     */
    private String bz;
    private String yhzh;
    private String y_z_zjmm;
    private String z_y_zjmm;
    private String y_z_yhmm;
    private String z_y_yhmm;
    private String yhye_yhmm;
    private String yhye_zjmm;
    private String yhls;

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getYhzh() {
        return yhzh;
    }

    public void setYhzh(String yhzh) {
        this.yhzh = yhzh;
    }

    public String getY_z_zjmm() {
        return y_z_zjmm;
    }

    public void setY_z_zjmm(String y_z_zjmm) {
        this.y_z_zjmm = y_z_zjmm;
    }

    public String getZ_y_zjmm() {
        return z_y_zjmm;
    }

    public void setZ_y_zjmm(String z_y_zjmm) {
        this.z_y_zjmm = z_y_zjmm;
    }

    public String getY_z_yhmm() {
        return y_z_yhmm;
    }

    public void setY_z_yhmm(String y_z_yhmm) {
        this.y_z_yhmm = y_z_yhmm;
    }

    public String getZ_y_yhmm() {
        return z_y_yhmm;
    }

    public void setZ_y_yhmm(String z_y_yhmm) {
        this.z_y_yhmm = z_y_yhmm;
    }

    public String getYhye_yhmm() {
        return yhye_yhmm;
    }

    public void setYhye_yhmm(String yhye_yhmm) {
        this.yhye_yhmm = yhye_yhmm;
    }

    public String getYhye_zjmm() {
        return yhye_zjmm;
    }

    public void setYhye_zjmm(String yhye_zjmm) {
        this.yhye_zjmm = yhye_zjmm;
    }

    public String getYhls() {
        return yhls;
    }

    public void setYhls(String yhls) {
        this.yhls = yhls;
    }
}

