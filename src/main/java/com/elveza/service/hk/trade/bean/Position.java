/*
 * A holding row read from the position answer by Gson, which fills each field from an item key of
 * the same exact name, for example mKysl, and leaves unmatched fields null.
 */
package com.elveza.service.hk.trade.bean;

/** A holding: code, name, quantity, quantity that may be sold (kysl), cost, last price, market value, profit, currency. */
public class Position implements java.io.Serializable {
    private String mZqdm;
    private String mZqmc;
    private String mGpsl;
    /**
     * Separate from the whole quantity in mGpsl; both are text and need parsing before either is
     * compared or summed.
     */
    private String mKysl;
    private String mCbj;
    private String mZxjg;
    private String mSz;
    private String mYk;
    /**
     * The currency comes per row, alongside the row's cost, price, value and profit strings.
     */
    private String mHblx;

    public String getmZqdm() {
        return mZqdm;
    }

    public void setmZqdm(String mZqdm) {
        this.mZqdm = mZqdm;
    }

    public String getmZqmc() {
        return mZqmc;
    }

    public void setmZqmc(String mZqmc) {
        this.mZqmc = mZqmc;
    }

    public String getmGpsl() {
        return mGpsl;
    }

    public void setmGpsl(String mGpsl) {
        this.mGpsl = mGpsl;
    }

    public String getmKysl() {
        return mKysl;
    }

    public void setmKysl(String mKysl) {
        this.mKysl = mKysl;
    }

    public String getmCbj() {
        return mCbj;
    }

    public void setmCbj(String mCbj) {
        this.mCbj = mCbj;
    }

    public String getmZxjg() {
        return mZxjg;
    }

    public void setmZxjg(String mZxjg) {
        this.mZxjg = mZxjg;
    }

    public String getmSz() {
        return mSz;
    }

    public void setmSz(String mSz) {
        this.mSz = mSz;
    }

    public String getmYk() {
        return mYk;
    }

    public void setmYk(String mYk) {
        this.mYk = mYk;
    }

    public String getmHblx() {
        return mHblx;
    }

    public void setmHblx(String mHblx) {
        this.mHblx = mHblx;
    }
}
