package com.elveza.stock.manager;

import com.elveza.config.StockDataConfig;

/**
 * The Hong Kong stocks that can be traded on margin.
 */
public final class HKMarginTradeTargetManager {

    private static final HKMarginTradeTargetManager INSTANCE = new HKMarginTradeTargetManager();
    private final StockDataTable table = new StockDataTable("hk_margin_targets");

    private HKMarginTradeTargetManager() {
    }

    public static HKMarginTradeTargetManager getInstance() {
        return INSTANCE;
    }

    /** Fetches the list (kept for the next start). */
    public void requestTargets() {
        table.fetch(StockDataConfig.hkMarginTargetUrl.get());
    }

    public boolean isMarginTarget(String code) {
        return table.get(code) != null;
    }
}
