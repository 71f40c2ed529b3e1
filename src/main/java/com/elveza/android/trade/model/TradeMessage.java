package com.elveza.android.trade.model;

/**
 * A page's exchange of trade messages with the server, as the HK connect home's error callback
 * names it ({@code exception(Exception, TradeMessage)}); {@link BaseTradeRequest} is one.
 */
public abstract class TradeMessage {
}
