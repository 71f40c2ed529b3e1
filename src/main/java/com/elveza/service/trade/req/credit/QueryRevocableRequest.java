package com.elveza.service.trade.req.credit;

/**
 * The credit account's entrusts of the day that can still be cancelled (1221): direction (0 the
 * newest first), market ("" all) and the cursor ("" the first page).
 */
public class QueryRevocableRequest extends TradeRequestBuilder {

    public QueryRevocableRequest(int direction, String market, String cursor) {
        super((short) 1221, direction, market, cursor);
    }
}
