package com.elveza.stock.manager;

import com.elveza.config.StockDataConfig;

/**
 * Which convertible bond goes with a stock (stock code to bond code).
 */
public final class RelatedStockBondManager {

    private static final StockDataTable TABLE = new StockDataTable("related_bonds");

    private RelatedStockBondManager() {
    }

    /** Fetches the table (kept for the next start). */
    public static void update() {
        TABLE.fetch(StockDataConfig.relatedBondUrl.get());
    }

    public static String getRelatedBond(String stockCode) {
        return TABLE.get(stockCode);
    }
}
