package com.elveza.service.hk.trade.bean;

/** How many shares the cash (xjkmsl) and the margin (rzkmsl) may buy. */
public class BuySellCount implements java.io.Serializable {
    private String mXjkmsl;
    private String mRzkmsl;

    public String getMXjkmsl() {
        return mXjkmsl;
    }

    public void setMXjkmsl(String mXjkmsl) {
        this.mXjkmsl = mXjkmsl;
    }

    public String getMRzkmsl() {
        return mRzkmsl;
    }

    public void setMRzkmsl(String mRzkmsl) {
        this.mRzkmsl = mRzkmsl;
    }
}
