package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5001.
 */
public class Msg5001Response extends CommonResponse {

    public Msg5001Response(TradeNetworkResponse response) {
        super(response);
    }
}
