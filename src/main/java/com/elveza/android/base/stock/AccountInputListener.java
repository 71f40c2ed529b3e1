package com.elveza.android.base.stock;

/**
 * An account panel shown over a stock page, closed like a trade panel.
 */
public interface AccountInputListener extends StockInputListener {
}
