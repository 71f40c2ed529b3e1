package com.elveza.android.base.stock;

/**
 * A trade panel over the stock page, as the credit quick panels name it: the page closes it
 * through a {@link StockInputListener.CloseListener} ({@code StockCallbacks.CloseListener}).
 */
public interface StockCallbacks extends StockInputListener {
}
