package com.elveza.android.base.stock;

/**
 * A trade panel over the stock page, closed through its {@link StockInputListener.CloseListener}
 * (the HK quick panels' name for it).
 */
public interface StockPanel extends StockInputListener {
}
