package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 308.
 */
public class Msg308Response extends CommonResponse {

    public Msg308Response(TradeNetworkResponse response) {
        super(response);
    }
}
