package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5015.
 */
public class Msg5015Response extends CommonResponse {

    public Msg5015Response(TradeNetworkResponse response) {
        super(response);
    }
}
