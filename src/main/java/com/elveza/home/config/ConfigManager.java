package com.elveza.home.config;

/** The app's trade links under the name the HK quick panels use (the account-opening page's link). */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getOpenAccountUrl() {
        return TradeUrlConfig.getInstance().getOpenAccountUrl();
    }
}
