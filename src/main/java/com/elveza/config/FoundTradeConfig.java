/*
 * Holds the fund trade page address as one static ConfigurableItem whose define() sets its display
 * name and default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 基金交易页面地址。
 */
@ConfigDomain("基金交易配置")
public class FoundTradeConfig {

    public static ConfigurableItem<String> tradeURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "基金交易地址";
            defaultConfig = "https://fundtrade.quotes.example/";
        }
    };
}
