package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 1221.
 */
public class Msg1221Response extends CommonResponse {

    public Msg1221Response(TradeNetworkResponse response) {
        super(response);
    }
}
