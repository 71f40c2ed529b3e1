package com.elveza.service.trade.req.credit;

/** The state of the credit orders (1220): code, market and the cursor. */
public class OrderStatusRequest extends TradeRequestBuilder {

    public OrderStatusRequest(String code, String market, int cursor) {
        super((short) 1220, code, market, cursor);
    }
}
