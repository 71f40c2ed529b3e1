/*
 * Keeps only the common header of a 5016 reply and reads no body fields.
 */
package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5016.
 */
public class Msg5016Response extends CommonResponse {

    public Msg5016Response(TradeNetworkResponse response) {
        super(response);
    }
}
