/*
 * Holds a single string config item, the fund web page address, whose define() override sets its
 * display name and a default ending in a slash.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 基金页面地址。
 */
@ConfigDomain("基金配置")
public class TTJJConfig {

    public static ConfigurableItem<String> webURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "基金页面地址";
            defaultConfig = "https://fund.quotes.example/";
        }
    };
}
