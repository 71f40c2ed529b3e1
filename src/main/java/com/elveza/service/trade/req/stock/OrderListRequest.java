package com.elveza.service.trade.req.stock;

import com.elveza.service.trade.req.revoke.RevokeQueryRequest;

/**
 * Asks for the day's entrusts that can still be cancelled, as the order list pages name it: the
 * same message (305) as {@link RevokeQueryRequest}.
 */
public class OrderListRequest extends RevokeQueryRequest {

    public OrderListRequest(String market, String dwc) {
        super(market, dwc);
    }
}
