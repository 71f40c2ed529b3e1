package com.elveza.android.base.stock;

/**
 * A panel of the stock page closed through its {@link StockInputListener.CloseListener}, as the
 * credit revoke panel names it: the page holds it as a {@link StockPageFragment}.
 */
public interface StockCloseable extends StockPageFragment {
}
