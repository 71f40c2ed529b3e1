/*
 * A deal row read from the history-deal answer. Gson fills these fields from item keys named
 * exactly as the fields, such as mCjrq, and leaves a field null when its key is missing.
 */
package com.elveza.service.hk.trade.bean;

/** A deal: date and time, code, name, direction label, price, quantity, amount, paging cursor (dwc). */
public class HistoryDeal implements java.io.Serializable {
    private String mCjrq;
    private String mCjsj;
    private String mZqdm;
    private String mZqmc;
    private String mMmfx;
    /**
     * Price, quantity and amount are kept as text exactly as the server sent them; no arithmetic
     * is done on them here.
     */
    private String mCjjg;
    private String mCjsl;
    private String mCjje;
    /**
     * The cursor field shares its name, mDwc, with DailyEntrust's, so both answers carry it under
     * the same key.
     */
    private String mDwc;

    public String getmCjrq() {
        return mCjrq;
    }

    public void setmCjrq(String mCjrq) {
        this.mCjrq = mCjrq;
    }

    public String getmCjsj() {
        return mCjsj;
    }

    public void setmCjsj(String mCjsj) {
        this.mCjsj = mCjsj;
    }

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

    public String getmMmfx() {
        return mMmfx;
    }

    public void setmMmfx(String mMmfx) {
        this.mMmfx = mMmfx;
    }

    public String getmCjjg() {
        return mCjjg;
    }

    public void setmCjjg(String mCjjg) {
        this.mCjjg = mCjjg;
    }

    public String getmCjsl() {
        return mCjsl;
    }

    public void setmCjsl(String mCjsl) {
        this.mCjsl = mCjsl;
    }

    public String getmCjje() {
        return mCjje;
    }

    public void setmCjje(String mCjje) {
        this.mCjje = mCjje;
    }

    public String getmDwc() {
        return mDwc;
    }

    public void setmDwc(String mDwc) {
        this.mDwc = mDwc;
    }
}
