/*
 * A revocable order row read from the revocable answer by Gson, which matches item keys to these
 * exact field names. Revoking one is answered with a BuySellEntrust, whose only field shares the
 * name mWtbh.
 */
package com.elveza.service.hk.trade.bean;

/** An order of the day that may still be revoked: number, code, name, direction label, price, quantity, dealt quantity, state, time. */
public class RevocableEntrust implements java.io.Serializable {
    private String mWtbh;
    private String mZqdm;
    /**
     * The name field here is mZqjtmc, not mZqmc as in the other rows, so its key in the answer
     * differs too.
     */
    private String mZqjtmc;
    private String mMmfx;
    private String mWtjg;
    private String mWtsl;
    /**
     * Dealt quantity beside the ordered mWtsl; both are text, so any comparison between them needs
     * parsing first.
     */
    private String mCjsl;
    private String mWtzt;
    private String mWtsj;

    public String getmWtbh() {
        return mWtbh;
    }

    public void setmWtbh(String mWtbh) {
        this.mWtbh = mWtbh;
    }

    public String getmZqdm() {
        return mZqdm;
    }

    public void setmZqdm(String mZqdm) {
        this.mZqdm = mZqdm;
    }

    public String getmZqjtmc() {
        return mZqjtmc;
    }

    public void setmZqjtmc(String mZqjtmc) {
        this.mZqjtmc = mZqjtmc;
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

    public String getmWtsj() {
        return mWtsj;
    }

    public void setmWtsj(String mWtsj) {
        this.mWtsj = mWtsj;
    }
}
