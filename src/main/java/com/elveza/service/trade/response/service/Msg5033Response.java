/*
 * Keeps only the common header of a 5033 reply; GgtAssetsResult is the class that reads the asset
 * fields.
 */
package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to message 5033.
 */
public class Msg5033Response extends CommonResponse {

    public Msg5033Response(TradeNetworkResponse response) {
        super(response);
    }
}
