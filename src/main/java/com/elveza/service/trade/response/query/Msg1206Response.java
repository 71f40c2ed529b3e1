package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 1206.
 */
public class Msg1206Response extends CommonResponse {

    public Msg1206Response(TradeNetworkResponse response) {
        super(response);
    }
}
