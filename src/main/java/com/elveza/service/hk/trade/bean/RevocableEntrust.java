package com.elveza.service.hk.trade.bean;

/** An order of the day that may still be revoked: number, code, name, direction label, price, quantity, dealt quantity, state, time. */
public class RevocableEntrust implements java.io.Serializable {
    private String mWtbh;
    private String mZqdm;
    private String mZqjtmc;
    private String mMmfx;
    private String mWtjg;
    private String mWtsl;
    private String mCjsl;
    private String mWtzt;
    private String mWtsj;

    public String getMWtbh() {
        return mWtbh;
    }

    public void setMWtbh(String mWtbh) {
        this.mWtbh = mWtbh;
    }

    public String getMZqdm() {
        return mZqdm;
    }

    public void setMZqdm(String mZqdm) {
        this.mZqdm = mZqdm;
    }

    public String getMZqjtmc() {
        return mZqjtmc;
    }

    public void setMZqjtmc(String mZqjtmc) {
        this.mZqjtmc = mZqjtmc;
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

    public String getMWtsj() {
        return mWtsj;
    }

    public void setMWtsj(String mWtsj) {
        this.mWtsj = mWtsj;
    }
}
