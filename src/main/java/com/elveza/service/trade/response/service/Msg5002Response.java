package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5002.
 */
public class Msg5002Response extends CommonResponse {

    public Msg5002Response(TradeNetworkResponse response) {
        super(response);
    }
}
