package com.elveza.android.base.stock;

/**
 * A trade panel over the stock page, closed through its {@link StockInputListener.CloseListener}
 * (the HK revoke panel's name for it): the stock page holds it as a {@link StockPageFragment}.
 */
public interface CloseableFragment extends StockPageFragment {
}
