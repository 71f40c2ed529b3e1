package com.elveza.service.trade.bean;

import java.io.Serializable;

/**
 * A holding: code, name, quantity and available quantity, cost and last price, market value,
 * floating profit and its ratio, market, holder account and currency.
 */
public class Position implements Serializable {
    public String mZqdm;
    public String mZqmc;
    public String mZqsl;
    public String mKysl;
    public String mCbjg;
    public String mZxjg;
    public String mZxsz;
    public String mFdyk;
    public String mYkbl;
    public String mMarket;
    public String mGddm;
    public String mMoneyType;

    public String getCbjg() {
        return mCbjg;
    }

    public String getMoneyType() {
        return mMoneyType;
    }
}
