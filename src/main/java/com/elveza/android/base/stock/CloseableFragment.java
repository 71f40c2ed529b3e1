package com.elveza.android.base.stock;

/**
 * A trade panel over the stock page, closed through its {@link StockInputListener.CloseListener}
 * (the HK revoke panel's name for it).
 */
public interface CloseableFragment extends StockInputListener {
}
