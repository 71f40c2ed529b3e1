package com.elveza.home.config;

import com.elveza.config.TradeServerConfig;

/**
 * The servers the HK trade requests go to.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getTradeServer() {
        return TradeServerConfig.tradeServer.get();
    }

    public String getServerAddress() {
        return getTradeServer();
    }
}
