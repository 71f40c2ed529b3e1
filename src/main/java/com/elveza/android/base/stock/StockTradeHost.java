package com.elveza.android.base.stock;

/**
 * A trade panel hosted on a stock's screen: it takes the stock's inputs and is closed through the
 * host's {@link StockInputListener.CloseListener}.
 */
public interface StockTradeHost extends StockInputListener {
}
