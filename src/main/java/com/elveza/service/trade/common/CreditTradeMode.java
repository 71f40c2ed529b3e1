package com.elveza.service.trade.common;

/**
 * The credit trade kinds by their business mode code: guaranteed buy and sell, financed buy,
 * short sell, buy to repay stock, sell to repay money, direct stock repayment.
 */
public enum CreditTradeMode {
    dbpmr("0"), dbpmc("0"), rzmr("1"), rqmc("2"), mqhq("3"), mqhk("4"), xqhq("5");

    private final String code;

    CreditTradeMode(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}
