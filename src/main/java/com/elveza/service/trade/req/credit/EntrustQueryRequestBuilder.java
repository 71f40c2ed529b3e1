package com.elveza.service.trade.req.credit;

/**
 * The credit account's entrusts of the day (1206): market ("" all), page size and the cursor ("" the
 * first page).
 */
public class EntrustQueryRequestBuilder extends TradeRequestBuilder {

    public EntrustQueryRequestBuilder(String market, int pageSize, String cursor) {
        super((short) 1206, market, pageSize, cursor);
    }
}
