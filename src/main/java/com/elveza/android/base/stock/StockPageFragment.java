package com.elveza.android.base.stock;

/**
 * A panel of the stock page (such as the margin cancel-order panel) that the page closes through
 * a {@link StockInputListener.CloseListener}.
 */
public interface StockPageFragment extends StockInputListener {
}
