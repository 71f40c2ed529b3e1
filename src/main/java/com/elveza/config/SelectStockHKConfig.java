/*
 * Holds the Hong Kong stock-picker base address and builds full addresses from it by string
 * concatenation.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 港股选股接口地址。
 */
@ConfigDomain("港股选股配置")
public class SelectStockHKConfig {

    public static ConfigurableItem<String> baseUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "港股选股接口地址";
            defaultConfig = "https://hkpick.quotes.example/";
        }
    };

    /**
     * Appends path to whatever baseUrl.get() returns, with no separator handling. The default base
     * ends in a slash, so a path such as "list" needs no leading slash; a path with one produces a
     * double slash.
     */
    public static String getHkUrl(String path) {
        return baseUrl.get() + path;
    }
}
