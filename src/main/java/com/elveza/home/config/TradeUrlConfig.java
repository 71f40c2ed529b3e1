package com.elveza.home.config;

/**
 * The trade links the HK pages open.
 */
public class TradeUrlConfig {

    private static final TradeUrlConfig INSTANCE = new TradeUrlConfig();

    public static TradeUrlConfig getInstance() {
        return INSTANCE;
    }

    /** The account-opening link of the trade configuration. */
    public String getOpenAccountUrl() {
        return TradeConfigManager.getInstance().fetchListMenuEntryUrl();
    }
}
