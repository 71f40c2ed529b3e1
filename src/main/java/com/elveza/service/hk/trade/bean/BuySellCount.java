package com.elveza.service.hk.trade.bean;

/** How many shares the cash (xjkmsl) and the margin (rzkmsl) may buy. */
public class BuySellCount implements java.io.Serializable {
    private String mXjkmsl;
    private String mRzkmsl;

    public String getmXjkmsl() {
        return mXjkmsl;
    }

    public void setmXjkmsl(String mXjkmsl) {
        this.mXjkmsl = mXjkmsl;
    }

    public String getmRzkmsl() {
        return mRzkmsl;
    }

    public void setmRzkmsl(String mRzkmsl) {
        this.mRzkmsl = mRzkmsl;
    }
}
