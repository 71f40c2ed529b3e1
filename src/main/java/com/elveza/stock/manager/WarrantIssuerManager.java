package com.elveza.stock.manager;

import com.elveza.config.StockDataConfig;

import java.util.Map;

/**
 * The issuers of Hong Kong warrants, by issuer code.
 */
public final class WarrantIssuerManager {

    private static final StockDataTable TABLE = new StockDataTable("warrant_issuers");

    private WarrantIssuerManager() {
    }

    /** Fetches the issuer list (kept for the next start). */
    public static void getWarrantIssuerList() {
        TABLE.fetch(StockDataConfig.warrantIssuerUrl.get());
    }

    public static String getIssuerName(String code) {
        return TABLE.get(code);
    }

    public static Map<String, String> getIssuers() {
        return TABLE.all();
    }
}
