package com.elveza.service.hk.trade.bean;

/** A deal: date and time, code, name, direction label, price, quantity, amount, paging cursor (dwc). */
public class HistoryDeal implements java.io.Serializable {
    private String mCjrq;
    private String mCjsj;
    private String mZqdm;
    private String mZqmc;
    private String mMmfx;
    private String mCjjg;
    private String mCjsl;
    private String mCjje;
    private String mDwc;

    public String getMCjrq() {
        return mCjrq;
    }

    public void setMCjrq(String mCjrq) {
        this.mCjrq = mCjrq;
    }

    public String getMCjsj() {
        return mCjsj;
    }

    public void setMCjsj(String mCjsj) {
        this.mCjsj = mCjsj;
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

    public String getMCjjg() {
        return mCjjg;
    }

    public void setMCjjg(String mCjjg) {
        this.mCjjg = mCjjg;
    }

    public String getMCjsl() {
        return mCjsl;
    }

    public void setMCjsl(String mCjsl) {
        this.mCjsl = mCjsl;
    }

    public String getMCjje() {
        return mCjje;
    }

    public void setMCjje(String mCjje) {
        this.mCjje = mCjje;
    }

    public String getMDwc() {
        return mDwc;
    }

    public void setMDwc(String mDwc) {
        this.mDwc = mDwc;
    }
}
