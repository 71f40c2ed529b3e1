package com.elveza.service.hk.trade.bean;

/** An order taken: its number (wtbh). */
public class BuySellEntrust implements java.io.Serializable {
    private String mWtbh;

    public String getMWtbh() {
        return mWtbh;
    }

    public void setMWtbh(String mWtbh) {
        this.mWtbh = mWtbh;
    }
}
