/*
 * Holds the IPO subscription page address as one static ConfigurableItem whose define() sets its
 * name and default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 新股申购页面地址。
 */
@ConfigDomain("新股配置")
public class IpoConfig {

    public static ConfigurableItem<String> ipoUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "新股申购地址";
            defaultConfig = "https://emh5.quotes.example/ipo/";
        }
    };
}
