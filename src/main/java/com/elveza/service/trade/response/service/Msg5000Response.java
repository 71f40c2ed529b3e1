package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5000.
 */
public class Msg5000Response extends CommonResponse {

    public Msg5000Response(TradeNetworkResponse response) {
        super(response);
    }
}
