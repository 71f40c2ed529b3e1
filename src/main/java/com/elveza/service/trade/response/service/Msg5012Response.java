package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The reply to message 5012: the HK connect deals of the day ({@link GgtEntrustListResponse}).
 */
public class Msg5012Response extends GgtEntrustListResponse {
    public Msg5012Response(TradeNetworkResponse response) {
        super(response);
    }
}
