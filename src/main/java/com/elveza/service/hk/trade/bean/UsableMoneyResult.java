package com.elveza.service.hk.trade.bean;

/** The money that may buy a stock (kygml) and its currency (hblx). */
public class UsableMoneyResult implements java.io.Serializable {
    private String kygml;
    private String hblx;

    public String getKygml() {
        return kygml;
    }

    public void setKygml(String kygml) {
        this.kygml = kygml;
    }

    public String getHblx() {
        return hblx;
    }

    public void setHblx(String hblx) {
        this.hblx = hblx;
    }
}
