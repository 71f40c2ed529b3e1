package com.elveza.service.trade.req.credit;

/**
 * The credit contracts (1212): direction, start, credit account (or count), code, and three
 * reserved values.
 */
public class HyListRequest extends TradeRequestBuilder {

    public HyListRequest(String direction, String start, String account, String code, String v1, String v2, String v3) {
        super((short) 1212, direction, start, account, code, v1, v2, v3);
    }
}
