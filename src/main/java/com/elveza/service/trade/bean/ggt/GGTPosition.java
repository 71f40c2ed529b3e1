package com.elveza.service.trade.bean.ggt;

import com.elveza.service.trade.bean.Position;

/**
 * A stock held through the HK connect: the fields of {@link Position} (prices and values in HKD)
 * and the HK connect ones: frozen, buy and sell frozen, buys and sells in transit, the day's
 * buy/sell balance, the security type and the market (channel) name.
 */
public class GGTPosition extends Position {

    public String mDjsl;
    public String mGfmrjd;
    public String mGfmcdj;
    public String mZtmr;
    public String mZtmc;
    public String mGfssmmce;
    public String mZqlxsm;
    public String mScmc;

    public String getZxsz() {
        return mZxsz;
    }

    public String getCkyk() {
        return mFdyk;
    }

    public String getYkbl() {
        return mYkbl;
    }

    public String getZxjg() {
        return mZxjg;
    }

    public String getZqsl() {
        return mZqsl;
    }

    /** The share balance: the quantity held. */
    public String getGfye() {
        return mZqsl;
    }

    public String getKysl() {
        return mKysl;
    }

    public String getDjsl() {
        return mDjsl;
    }

    public String getGfmrjd() {
        return mGfmrjd;
    }

    public String getGfmcdj() {
        return mGfmcdj;
    }

    public String getZtmr() {
        return mZtmr;
    }

    public String getZtmc() {
        return mZtmc;
    }

    public String getGfssmmce() {
        return mGfssmmce;
    }

    public String getZqlxsm() {
        return mZqlxsm;
    }

    public String getGgdm() {
        return mGddm;
    }

    public String getScmc() {
        return mScmc;
    }
}
