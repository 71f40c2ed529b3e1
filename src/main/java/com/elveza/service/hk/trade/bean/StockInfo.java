package com.elveza.service.hk.trade.bean;

/** An HK/US stock as the trade server knows it: code, name, last price (zxcj), currency (hblx), buy and sell lots (mrdw, mcdw). */
public class StockInfo implements java.io.Serializable {
    private String mZqdm;
    private String mZqmc;
    private String mZxcj;
    private String mHblx;
    private String mMrdw;
    private String mMcdw;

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

    public String getmZxcj() {
        return mZxcj;
    }

    public void setmZxcj(String mZxcj) {
        this.mZxcj = mZxcj;
    }

    public String getmHblx() {
        return mHblx;
    }

    public void setmHblx(String mHblx) {
        this.mHblx = mHblx;
    }

    public String getmMrdw() {
        return mMrdw;
    }

    public void setmMrdw(String mMrdw) {
        this.mMrdw = mMrdw;
    }

    public String getmMcdw() {
        return mMcdw;
    }

    public void setmMcdw(String mMcdw) {
        this.mMcdw = mMcdw;
    }
}
