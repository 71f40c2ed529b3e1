package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * The broker's servers: the trade server the trade packets go to, the server of the trade pages,
 * and the trade configuration (menus and switches).
 */
@ConfigDomain("交易配置")
public class TradeServerConfig {

    public static ConfigurableItem<String> tradeServer = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "交易服务器";
            defaultConfig = "https://tradeserver.broker.example/trade";
        }
    };

    public static ConfigurableItem<String> hkTradeServer = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "港美股交易服务器";
            defaultConfig = "https://hktrade.broker.example";
        }
    };

    public static ConfigurableItem<String> tradeWebServer = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "交易页面服务器";
            defaultConfig = "https://jy.broker.example";
        }
    };

    public static ConfigurableItem<String> tradeConfig = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "交易配置地址";
            defaultConfig = "https://tradeconfig.broker.example/trade/config.json";
        }
    };

    /** The account-opening server (finding a fund account, binding a phone, verification codes). */
    public static ConfigurableItem<String> kaihuServer = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "开户服务器";
            defaultConfig = "https://kaihu.broker.example/";
        }
    };
}
