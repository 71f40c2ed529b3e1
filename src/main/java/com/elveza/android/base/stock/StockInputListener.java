package com.elveza.android.base.stock;

/**
 * A trade panel shown over the stock page. The page hands it a listener to close it with, asks it
 * first when Back is pressed, and tells it when the page moves to another stock.
 */
public interface StockInputListener {

    interface CloseListener {
        void onClose();
    }

    void setCloseListener(CloseListener listener);

    /** @return whether the panel handled Back itself */
    boolean onBackPressed();

    /** The page shows another stock. A panel that does not follow the page keeps its stock. */
    default void updateStockCode(String stockCode) {
    }

    /** A price picked on the page (in its order book or queue) for the panel's order. */
    default void onPriceSelected(String price) {
        onStockPriceSelected(price);
    }

    /** The same as {@link #onPriceSelected(String)}, as the A-share panel says it. */
    default void onStockPriceSelected(String price) {
    }

    /** The same as {@link #updateStockCode(String)}, as the level-2 page says it. */
    default void onStockChanged(String stockCode) {
        updateStockCode(stockCode);
    }
}
