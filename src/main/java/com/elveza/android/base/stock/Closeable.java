package com.elveza.android.base.stock;

/**
 * A trade panel over the stock page, closed through its {@link StockInputListener.CloseListener}.
 */
public interface Closeable extends StockInputListener {
}
