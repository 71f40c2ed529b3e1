package com.elveza.stock.manager;

import com.elveza.config.StockDataConfig;

/**
 * The names of the Hong Kong brokers in the broker queue, by broker code.
 */
public final class JingJiDuiLieNameManager {

    private static final StockDataTable TABLE = new StockDataTable("hk_brokers");

    private JingJiDuiLieNameManager() {
    }

    /** Fetches the broker list (kept for the next start). */
    public static void getBrokerNameList() {
        TABLE.fetch(StockDataConfig.hkBrokerNameUrl.get());
    }

    /** The broker's name, or "" when the list does not know it. */
    public static String getNameByCode(int code) {
        String name = TABLE.get(String.valueOf(code));
        return name == null ? "" : name;
    }
}
