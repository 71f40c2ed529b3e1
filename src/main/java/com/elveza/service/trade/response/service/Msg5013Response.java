package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5013.
 */
public class Msg5013Response extends CommonResponse {

    public Msg5013Response(TradeNetworkResponse response) {
        super(response);
    }
}
