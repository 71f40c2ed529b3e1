package com.elveza.service.hk.trade.bean;

/** An order taken: its number (wtbh). */
public class BuySellEntrust implements java.io.Serializable {
    private String mWtbh;

    public String getmWtbh() {
        return mWtbh;
    }

    public void setmWtbh(String mWtbh) {
        this.mWtbh = mWtbh;
    }
}
