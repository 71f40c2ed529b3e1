package com.elveza.service.trade.req.credit;

/** The credit (margin) state of the account (1303): currency, market, holder and a cursor. */
public class CreditInfoRequest extends TradeRequestBuilder {

    public CreditInfoRequest(String currency, String market, String holder, int cursor) {
        super((short) 1303, currency, market, holder, cursor);
    }
}
