package com.elveza.service.trade.bean;

import java.io.Serializable;

/**
 * An entrust (order) of the day as the entrust queries return it: code, name, direction, price,
 * quantity, what is dealt, time, number and status.
 */
public class DailyEntrustC implements Serializable {
    public String mZqdm;
    public String mZqmc;
    /** Direction code: "B" buy, "S" sell. */
    public String mMmlb;
    /** Direction as shown. */
    public String mMmsm;
    public String mWtjg;
    public String mWtsl;
    public String mCjsl;
    public String mCjjg;
    public String mWtsj;
    public String mWtbh;
    /** Status as shown. */
    public String mWtzt;
    public String mMarket;
    public String mGddm;
    /** Paging cursor of the row. */
    public String mDwc;

    public String getmZqdm() {
        return mZqdm;
    }

    public String getmWtbh() {
        return mWtbh;
    }

    public String getmWtsl() {
        return mWtsl;
    }

    public String getmWtjg() {
        return mWtjg;
    }

    /** Whether the entrust can still be cancelled: not fully dealt and not already cancelled. */
    public boolean isRevocable() {
        return "已报".equals(mWtzt) || "部成".equals(mWtzt);
    }
}
