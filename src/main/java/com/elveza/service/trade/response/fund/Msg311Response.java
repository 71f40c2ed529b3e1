/*
 * Adds nothing to CommonResponse: it defines no readBody and passes the response to
 * CommonResponse's constructor.
 */
package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 311.
 */
public class Msg311Response extends CommonResponse {

    public Msg311Response(TradeNetworkResponse response) {
        super(response);
    }
}
