package com.elveza.stock.manager;

/**
 * The stock page records the stocks it shows here; they are the list of StockListManager.
 */
public final class RecentStockRecorder {

    private RecentStockRecorder() {
    }

    public static StockListManager getInstance() {
        return StockListManager.getInstance();
    }
}
