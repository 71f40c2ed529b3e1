/*
 * Unlike the credit package's HyQueryResponse, it defines no readBody and keeps no rows; it only
 * passes the response to CommonResponse.
 */
package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to the contract query (1212).
 */
public class HyQueryResponse extends CommonResponse {

    public HyQueryResponse(TradeNetworkResponse response) {
        super(response);
    }
}
