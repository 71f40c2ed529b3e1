package com.elveza.service.hk.trade.bean;

/** An order in the history: date and time, code, name, direction label, price, quantity, dealt quantity, state, paging cursor (dwc). */
public class DailyEntrust implements java.io.Serializable {
    private String mWtrq;
    private String mWtsj;
    private String mZqdm;
    private String mZqmc;
    private String mMmfx;
    private String mWtjg;
    private String mWtsl;
    private String mCjsl;
    private String mWtzt;
    private String mDwc;

    public String getMWtrq() {
        return mWtrq;
    }

    public void setMWtrq(String mWtrq) {
        this.mWtrq = mWtrq;
    }

    public String getMWtsj() {
        return mWtsj;
    }

    public void setMWtsj(String mWtsj) {
        this.mWtsj = mWtsj;
    }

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

    public String getMMmfx() {
        return mMmfx;
    }

    public void setMMmfx(String mMmfx) {
        this.mMmfx = mMmfx;
    }

    public String getMWtjg() {
        return mWtjg;
    }

    public void setMWtjg(String mWtjg) {
        this.mWtjg = mWtjg;
    }

    public String getMWtsl() {
        return mWtsl;
    }

    public void setMWtsl(String mWtsl) {
        this.mWtsl = mWtsl;
    }

    public String getMCjsl() {
        return mCjsl;
    }

    public void setMCjsl(String mCjsl) {
        this.mCjsl = mCjsl;
    }

    public String getMWtzt() {
        return mWtzt;
    }

    public void setMWtzt(String mWtzt) {
        this.mWtzt = mWtzt;
    }

    public String getMDwc() {
        return mDwc;
    }

    public void setMDwc(String mDwc) {
        this.mDwc = mDwc;
    }
}
