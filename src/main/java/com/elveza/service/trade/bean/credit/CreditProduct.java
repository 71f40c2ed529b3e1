package com.elveza.service.trade.bean.credit;

import java.io.Serializable;

/**
 * A stock held in the credit account (1205): code, name, quantity, quantity that may be sold, cost,
 * last price, market value, floating profit and its ratio, market, holder, currency.
 */
public class CreditProduct implements Serializable {
    public String zqdm;
    public String zqmc;
    public String zqsl;
    public String kysl;
    public String cbjg;
    public String zxjg;
    public String zxsz;
    public String fdyk;
    public String ykbl;
    public String market;
    public String gddm;
    public String bz;
}
