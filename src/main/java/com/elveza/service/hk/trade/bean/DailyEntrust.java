/*
 * An order row read from the history-entrust answer by Gson, which matches item keys to these
 * field names exactly, so a key must read mWtrq, not wtrq, to fill the date.
 */
package com.elveza.service.hk.trade.bean;

/** An order in the history: date and time, code, name, direction label, price, quantity, dealt quantity, state, paging cursor (dwc). */
public class DailyEntrust implements java.io.Serializable {
    /**
     * Date and time come as two separate strings; nothing here joins or parses them.
     */
    private String mWtrq;
    private String mWtsj;
    private String mZqdm;
    private String mZqmc;
    private String mMmfx;
    private String mWtjg;
    private String mWtsl;
    /**
     * Dealt and ordered quantity are both text, so comparing mCjsl with mWtsl needs parsing first.
     */
    private String mCjsl;
    private String mWtzt;
    private String mDwc;

    public String getmWtrq() {
        return mWtrq;
    }

    public void setmWtrq(String mWtrq) {
        this.mWtrq = mWtrq;
    }

    public String getmWtsj() {
        return mWtsj;
    }

    public void setmWtsj(String mWtsj) {
        this.mWtsj = mWtsj;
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

    public String getmWtjg() {
        return mWtjg;
    }

    public void setmWtjg(String mWtjg) {
        this.mWtjg = mWtjg;
    }

    public String getmWtsl() {
        return mWtsl;
    }

    public void setmWtsl(String mWtsl) {
        this.mWtsl = mWtsl;
    }

    public String getmCjsl() {
        return mCjsl;
    }

    public void setmCjsl(String mCjsl) {
        this.mCjsl = mCjsl;
    }

    public String getmWtzt() {
        return mWtzt;
    }

    public void setmWtzt(String mWtzt) {
        this.mWtzt = mWtzt;
    }

    /**
     * getDwc and getmDwc return the same field; Gson reads and writes the field directly and uses
     * neither getter.
     */
    public String getDwc() {
        return mDwc;
    }

    public String getmDwc() {
        return mDwc;
    }

    public void setmDwc(String mDwc) {
        this.mDwc = mDwc;
    }
}
