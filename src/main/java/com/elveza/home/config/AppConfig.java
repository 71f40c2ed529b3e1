package com.elveza.home.config;

import com.elveza.config.TradeServerConfig;

/**
 * The server the HK and US trade requests go to (known to its callers under several names), and
 * whether its login asks for a verification code.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();
    private static volatile boolean showVerCode;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getTradeServer() {
        return TradeServerConfig.hkTradeServer.get();
    }

    public String getServerAddress() {
        return getTradeServer();
    }

    public String getTradeServerUrl() {
        return getTradeServer();
    }

    public String getHkServerUrl() {
        return getTradeServer();
    }

    public String getCurrentEnv() {
        return getTradeServer();
    }

    /** Set by the login answer: the server wants a verification code with the next login. */
    public static void setShowVerCode(boolean show) {
        showVerCode = show;
    }

    public static boolean isVerCodeEnabled() {
        return showVerCode;
    }
}
