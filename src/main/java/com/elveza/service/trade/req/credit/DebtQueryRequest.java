package com.elveza.service.trade.req.credit;

/** The credit contracts of a kind (1212): the kind and the account type. */
public class DebtQueryRequest extends TradeRequestBuilder {

    public DebtQueryRequest(String type, String zhlxCode) {
        super((short) 1212, type, zhlxCode);
    }
}
