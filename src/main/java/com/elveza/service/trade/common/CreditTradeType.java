package com.elveza.service.trade.common;

/**
 * The credit trade kinds by their trade type code (the direction of the entrust and what it
 * does to the credit contracts).
 */
public enum CreditTradeType {
    dbpmr("B"), dbpmc("S"), rzmr("RZB"), rqmc("RQS"), mqhq("MQHQ"), mqhk("MQHK"), xqhq("XQHQ");

    private final String code;

    CreditTradeType(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}
