package com.elveza.service.trade.req.credit;

/** What of a stock the credit account may sell short (1223): the stock's code. */
public class ShortSellQueryRequest extends TradeRequestBuilder {

    public ShortSellQueryRequest(String code) {
        super((short) 1223, code);
    }
}
