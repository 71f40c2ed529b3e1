package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5011.
 */
public class Msg5011Response extends CommonResponse {

    public Msg5011Response(TradeNetworkResponse response) {
        super(response);
    }
}
