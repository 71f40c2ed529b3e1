package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/** The server's notice that a credit order moved (1219); the page then asks the orders' state. */
public class CreditActionResponse extends CommonResponse {

    public CreditActionResponse(TradeNetworkResponse response) {
        super(response);
    }
}
