/*
 * Holds the privilege trade page address as one static ConfigurableItem whose define() sets its
 * name and default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 特权交易页面地址。
 */
@ConfigDomain("特权配置")
public class PrivilegeConfig {

    public static ConfigurableItem<String> tradeURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "特权交易地址";
            defaultConfig = "https://privilege.quotes.example/trade";
        }
    };
}
