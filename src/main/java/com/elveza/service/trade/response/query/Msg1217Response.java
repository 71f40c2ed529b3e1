/*
 * Adds nothing to CommonResponse: it defines no readBody and passes the response to
 * CommonResponse's constructor.
 */
package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 1217.
 */
public class Msg1217Response extends CommonResponse {

    public Msg1217Response(TradeNetworkResponse response) {
        super(response);
    }
}
