/*
 * Defines no readBody of its own and hands the response straight to CommonResponse's constructor.
 */
package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/** The state of the credit orders (1220). */
public class CreditResultResponse extends CommonResponse {

    public CreditResultResponse(TradeNetworkResponse response) {
        super(response);
    }
}
