package com.elveza.service.trade.bean;

/**
 * What names a bank in the trade replies: its code and name.
 */
public class BankRef implements java.io.Serializable {

    private String yhdm;
    private String yhmc;

    public String getYhdm() {
        return yhdm;
    }

    public void setYhdm(String yhdm) {
        this.yhdm = yhdm;
    }

    public String getYhmc() {
        return yhmc;
    }

    public void setYhmc(String yhmc) {
        this.yhmc = yhmc;
    }
}
