package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5012.
 */
public class Msg5012Response extends CommonResponse {

    public Msg5012Response(TradeNetworkResponse response) {
        super(response);
    }
}
