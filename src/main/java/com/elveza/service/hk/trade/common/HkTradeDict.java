package com.elveza.service.hk.trade.common;

/**
 * The codes of the HK and US trade server with their labels: market codes (scdm), directions,
 * entrust kinds (wtlx) and order types (wtsx, the HK, HK connect and US ones).
 */
public enum HkTradeDict {
    scdm_hk("HK", "港股"),
    scdm_usa("US", "美股"),
    order_type_buy("B", "买入"),
    order_type_sell("S", "卖出"),
    wtlx_buy_sell("0", "买卖"),
    wtlx_revoke("1", "撤单"),
    wtsx_hk_zqxjp("e", "增强限价盘"),
    wtsx_hk_xjp("l", "限价盘"),
    wtsx_hk_jjxjp("i", "竞价限价盘"),
    wtsx_hk_jjp("a", "竞价盘"),
    wtsx_hk_tbxjp("s", "特别限价盘"),
    wtsx_ggt_zqxjp("e", "增强限价盘"),
    wtsx_ggt_jjxjp("i", "竞价限价盘"),
    wtsx_usa_xjp("l", "限价单"),
    wtsx_usa_sjp("m", "市价单");

    private final String value;
    private final String label;

    HkTradeDict(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
