package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.query.Msg1221Response;

/** The credit account's entrusts that can be cancelled (1221), as the credit revoke panel reads it. */
public class QueryRevocableResponse extends Msg1221Response {

    public QueryRevocableResponse(TradeNetworkResponse response) {
        super(response);
    }

    /** The server refused the query (a timeout is told apart: {@link #isTimeout}). */
    public boolean hasError() {
        return !isSuccess() && !isTimeout();
    }
}
