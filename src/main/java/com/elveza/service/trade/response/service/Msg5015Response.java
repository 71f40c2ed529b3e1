package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The reply to message 5015: the HK connect deals of a period of past days ({@link GgtEntrustListResponse}).
 */
public class Msg5015Response extends GgtEntrustListResponse {
    public Msg5015Response(TradeNetworkResponse response) {
        super(response);
    }
}
