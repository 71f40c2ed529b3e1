package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 1210.
 */
public class Msg1210Response extends CommonResponse {

    public Msg1210Response(TradeNetworkResponse response) {
        super(response);
    }
}
