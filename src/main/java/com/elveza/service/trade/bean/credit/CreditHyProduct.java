package com.elveza.service.trade.bean.credit;

import com.elveza.android.trade.model.TradeDataReader;

import java.io.Serializable;

/**
 * A credit contract (1212): entrust date, contract number, kind ("0" financing, "1" lending),
 * stock code and name, due date, the amount financed, its unpaid interest, the part unpaid
 * (financing: principal; lending: interest), the quantity dealt and the stock already returned.
 */
public class CreditHyProduct implements Serializable {
    public String wtrq;
    public String hybh;
    public String rzrqfx;
    public String zqdm;
    public String zqmc;
    public String fzjzrq;
    public String qsje;
    public String rzwhxf;
    public String yhje;
    public String cjsl;
    public String yhzqsl;

    /** One row: the values above in their order, 32 bytes each. */
    public static CreditHyProduct read(TradeDataReader dr) {
        CreditHyProduct p = new CreditHyProduct();
        p.wtrq = dr.readText(32);
        p.hybh = dr.readText(32);
        p.rzrqfx = dr.readText(32);
        p.zqdm = dr.readText(32);
        p.zqmc = dr.readText(32);
        p.fzjzrq = dr.readText(32);
        p.qsje = dr.readText(32);
        p.rzwhxf = dr.readText(32);
        p.yhje = dr.readText(32);
        p.cjsl = dr.readText(32);
        p.yhzqsl = dr.readText(32);
        return p;
    }
}
