/*
 * Keeps only the common header of a 5017 reply and reads no body fields.
 */
package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5017.
 */
public class Msg5017Response extends CommonResponse {

    public Msg5017Response(TradeNetworkResponse response) {
        super(response);
    }
}
