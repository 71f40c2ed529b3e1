/*
 * Adds nothing to CommonResponse: it defines no readBody and passes the response to
 * CommonResponse's constructor.
 */
package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 1222.
 */
public class Msg1222Response extends CommonResponse {

    public Msg1222Response(TradeNetworkResponse response) {
        super(response);
    }
}
