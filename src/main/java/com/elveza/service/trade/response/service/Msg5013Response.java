package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The reply to message 5013: the HK connect entrusts of a period of past days ({@link GgtEntrustListResponse}).
 */
public class Msg5013Response extends GgtEntrustListResponse {
    public Msg5013Response(TradeNetworkResponse response) {
        super(response);
    }
}
