package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 1205.
 */
public class Msg1205Response extends CommonResponse {

    public Msg1205Response(TradeNetworkResponse response) {
        super(response);
    }
}
