package com.elveza.service.trade.req.credit;

/** The credit account's holdings (1205): market, code ("" all) and holder. */
public class HoldingsRequestBuilder extends TradeRequestBuilder {

    public HoldingsRequestBuilder(String market, String code, String holder) {
        super((short) 1205, market, code, holder);
    }
}
