/*
 * Holds the F10 page addresses for bonds and for single stocks as two static ConfigurableItem
 * fields.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 个股F10页面地址。
 */
@ConfigDomain("F10配置")
public class F10Config {

    /**
     * Each security type has its own item with its own default, so changing one address leaves the
     * other unchanged.
     */
    public static ConfigurableItem<String> zhaiquanURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "债券F10地址";
            defaultConfig = "https://emh5.quotes.example/f10/zhaiquan";
        }
    };

    public static ConfigurableItem<String> stockURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "个股F10地址";
            defaultConfig = "https://emh5.quotes.example/f10/stock";
        }
    };
}
