package com.elveza.service.hk.trade.bean;

/** A holding: code, name, quantity, quantity that may be sold (kysl), cost, last price, market value, profit, currency. */
public class Position implements java.io.Serializable {
    private String mZqdm;
    private String mZqmc;
    private String mGpsl;
    private String mKysl;
    private String mCbj;
    private String mZxjg;
    private String mSz;
    private String mYk;
    private String mHblx;

    public String getMZqdm() {
        return mZqdm;
    }

    public void setMZqdm(String mZqdm) {
        this.mZqdm = mZqdm;
    }

    public String getMZqmc() {
        return mZqmc;
    }

    public void setMZqmc(String mZqmc) {
        this.mZqmc = mZqmc;
    }

    public String getMGpsl() {
        return mGpsl;
    }

    public void setMGpsl(String mGpsl) {
        this.mGpsl = mGpsl;
    }

    public String getMKysl() {
        return mKysl;
    }

    public void setMKysl(String mKysl) {
        this.mKysl = mKysl;
    }

    public String getMCbj() {
        return mCbj;
    }

    public void setMCbj(String mCbj) {
        this.mCbj = mCbj;
    }

    public String getMZxjg() {
        return mZxjg;
    }

    public void setMZxjg(String mZxjg) {
        this.mZxjg = mZxjg;
    }

    public String getMSz() {
        return mSz;
    }

    public void setMSz(String mSz) {
        this.mSz = mSz;
    }

    public String getMYk() {
        return mYk;
    }

    public void setMYk(String mYk) {
        this.mYk = mYk;
    }

    public String getMHblx() {
        return mHblx;
    }

    public void setMHblx(String mHblx) {
        this.mHblx = mHblx;
    }
}
