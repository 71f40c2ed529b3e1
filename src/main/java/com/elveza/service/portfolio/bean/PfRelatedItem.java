package com.elveza.service.portfolio.bean;

/** A portfolio that holds a stock: its account, name, owner, total earnings (percent) and the stock's share of it. */
public class PfRelatedItem {

    private String zjzh;
    private String zhuheName;
    private String uidNick;
    private String ykRate; // 总收益
    private String cw; // 该股仓位

    public String getZjzh() {
        return zjzh;
    }

    public String getZhuheName() {
        return zhuheName;
    }

    public String getUidNick() {
        return uidNick;
    }

    public String getYkRate() {
        return ykRate;
    }

    public String getCw() {
        return cw;
    }
}
