package com.elveza.service.hk.trade.bean;

/** An HK/US stock as the trade server knows it: code, name, last price (zxcj), currency (hblx), buy and sell lots (mrdw, mcdw). */
public class StockInfo implements java.io.Serializable {
    private String mZqdm;
    private String mZqmc;
    private String mZxcj;
    private String mHblx;
    private String mMrdw;
    private String mMcdw;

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

    public String getMZxcj() {
        return mZxcj;
    }

    public void setMZxcj(String mZxcj) {
        this.mZxcj = mZxcj;
    }

    public String getMHblx() {
        return mHblx;
    }

    public void setMHblx(String mHblx) {
        this.mHblx = mHblx;
    }

    public String getMMrdw() {
        return mMrdw;
    }

    public void setMMrdw(String mMrdw) {
        this.mMrdw = mMrdw;
    }

    public String getMMcdw() {
        return mMcdw;
    }

    public void setMMcdw(String mMcdw) {
        this.mMcdw = mMcdw;
    }
}
