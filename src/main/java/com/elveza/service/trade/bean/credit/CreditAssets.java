package com.elveza.service.trade.bean.credit;

import com.elveza.android.trade.model.TradeDataReader;

import java.io.Serializable;

/**
 * A credit (margin) account's assets and debts (1204) or its holdings' value and profit (1224),
 * each value as text: total assets, total debt, maintenance guarantee ratio, available funds,
 * drawable funds, available margin, financing limit and its available part, lending limit and its
 * available part, financing and lending debt, financing and lending interest, financing principal,
 * short-sale proceeds, lent stock value, market value and floating profit.
 */
public class CreditAssets implements Serializable {
    public String zzc;
    public String zfz;
    public String wcdbbl;
    public String zjkys;
    public String kqzj;
    public String bzjkys;
    public String rzsxed;
    public String rzkyed;
    public String rqsxed;
    public String rqkyed;
    public String rzfzhj;
    public String rqfzhj;
    public String rzxf;
    public String rqxf;
    public String rzbj;
    public String rqmcsdzj;
    public String yfrqsz;
    public String sz;
    public String fdyk;

    /** One row: the values above in their order, 32 bytes each. */
    public static CreditAssets read(TradeDataReader dr) {
        CreditAssets a = new CreditAssets();
        a.zzc = dr.readText(32);
        a.zfz = dr.readText(32);
        a.wcdbbl = dr.readText(32);
        a.zjkys = dr.readText(32);
        a.kqzj = dr.readText(32);
        a.bzjkys = dr.readText(32);
        a.rzsxed = dr.readText(32);
        a.rzkyed = dr.readText(32);
        a.rqsxed = dr.readText(32);
        a.rqkyed = dr.readText(32);
        a.rzfzhj = dr.readText(32);
        a.rqfzhj = dr.readText(32);
        a.rzxf = dr.readText(32);
        a.rqxf = dr.readText(32);
        a.rzbj = dr.readText(32);
        a.rqmcsdzj = dr.readText(32);
        a.yfrqsz = dr.readText(32);
        a.sz = dr.readText(32);
        a.fdyk = dr.readText(32);
        return a;
    }
}
