package com.elveza.service.bean;

/** A Shanghai/Shenzhen-Hong Kong connect stock with unusual trading: its net buy and turnover (TVal). */
public class HkActiveDeal extends HKPoolStock {

    private String NetBuy;
    private String TVal;

    public String getNetBuy() {
        return NetBuy;
    }

    public String getTVal() {
        return TVal;
    }
}
