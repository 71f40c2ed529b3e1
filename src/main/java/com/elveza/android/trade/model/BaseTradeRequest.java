package com.elveza.android.trade.model;

/**
 * The exchange of a page's trade requests with the server, as a page's error callback names it
 * ({@code exception(Exception, BaseTradeRequest)}); {@link HttpHandler} is the one the app runs.
 */
public abstract class BaseTradeRequest extends TradeMessage {
}
