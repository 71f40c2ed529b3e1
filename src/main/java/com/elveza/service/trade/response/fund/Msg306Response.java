/*
 * Adds nothing to CommonResponse: it defines no readBody and passes the response to
 * CommonResponse's constructor.
 */
package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 306.
 */
public class Msg306Response extends CommonResponse {

    public Msg306Response(TradeNetworkResponse response) {
        super(response);
    }
}
