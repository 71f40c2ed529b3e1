package com.elveza.android.trade.model;

/**
 * Receives the trade server's replies: accept tells whether the reply to a request is wanted,
 * onResponse gets it, onError gets a failed exchange. Some pages take them by other names
 * (acceptResponse, acceptsResponse or shouldHandle, onTradeResponse, onNetworkError); the first names hand on to those unless a
 * listener takes them itself.
 */
public interface TradeResponseListener {

    default boolean accept(ResponseInterceptor request) {
        return acceptResponse(request);
    }

    default void onResponse(TradeResponse response) {
        onTradeResponse(response);
    }

    default void onError(Exception exception, HttpHandler handler) {
        onNetworkError(exception, handler);
    }

    /** Whether the reply is wanted, by the name some pages use; none is by default. */
    default boolean acceptResponse(ResponseInterceptor request) {
        return acceptsResponse(request);
    }

    default boolean acceptsResponse(ResponseInterceptor request) {
        return shouldHandle(request);
    }

    default boolean shouldHandle(ResponseInterceptor request) {
        return false;
    }

    default void onTradeResponse(TradeResponse response) {
    }

    default void onNetworkError(Exception exception, HttpHandler handler) {
    }
}
