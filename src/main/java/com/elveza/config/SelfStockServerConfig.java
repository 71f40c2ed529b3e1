/*
 * Holds the watch-list sync service address as one static ConfigurableItem whose define() sets its
 * name and default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

@ConfigDomain("自选股配置")
public class SelfStockServerConfig {

    public static ConfigurableItem<String> selfStockUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "自选股同步服务地址";
            defaultConfig = "https://selfstock.quotes.example/api";
        }
    };
}
