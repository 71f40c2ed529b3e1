package com.elveza.service.portfolio.bean;

/**
 * One adjustment of a portfolio: the stock, the day (yyyyMMdd), the stock's share of the portfolio
 * before and after it (percent) and the deal price.
 */
public class PfAdjustItem {

    private String zjdm; // 证券代码
    private String zjmc; // 证券名称
    private String tzrq; // 调仓日期
    private String cwqz; // 调前仓位
    private String cwhz; // 调后仓位
    private String cjjg; // 成交价格

    public String getZjdm() {
        return zjdm;
    }

    public String getZjmc() {
        return zjmc;
    }

    public String getTzrq() {
        return tzrq;
    }

    public String getCwqz() {
        return cwqz;
    }

    public String getCwhz() {
        return cwhz;
    }

    public String getCjjg() {
        return cjjg;
    }

    /** Whether the stock's share grew: a buy. */
    public boolean isBuy() {
        try {
            return Double.parseDouble(cwhz) > Double.parseDouble(cwqz);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
