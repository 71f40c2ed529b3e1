package com.elveza.android.trade.model;

/**
 * Receives the trade server's replies: accept tells whether the reply to a request is wanted,
 * onResponse gets it, onError gets a failed exchange.
 */
public interface TradeResponseListener {
    boolean accept(ResponseInterceptor request);

    void onResponse(TradeResponse response);

    void onError(Exception exception, HttpHandler handler);
}
