package com.elveza.service.trade.req.credit;

/** The credit account's holdings' market value and floating profit (1224). */
public class CreditProfitRequest extends TradeRequestBuilder {

    public CreditProfitRequest(String market, String code, String holder) {
        super((short) 1224, market, code, holder);
    }
}
