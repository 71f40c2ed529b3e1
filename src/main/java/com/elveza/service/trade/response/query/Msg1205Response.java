package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.credit.HoldingsResponse;

/**
 * The reply to message 1205: the credit account's holdings.
 */
public class Msg1205Response extends HoldingsResponse {

    public Msg1205Response(TradeNetworkResponse response) {
        super(response);
    }
}
