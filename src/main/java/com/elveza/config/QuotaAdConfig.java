/*
 * Holds the quote-page promotion settings as static ConfigurableItem fields: two detail-page
 * addresses and an Integer ad switch.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 行情页推广地址与开关。
 */
@ConfigDomain("行情广告配置")
public class QuotaAdConfig {

    public static ConfigurableItem<String> dkSpreadUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "大咖查看详情地址";
            defaultConfig = "https://emh5.quotes.example/dk/spread";
        }
    };

    public static ConfigurableItem<String> moreSpreadUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "Level2查看更多地址";
            defaultConfig = "https://emh5.quotes.example/level2/more";
        }
    };

    /**
     * This switch is an Integer, not a Boolean, and defaults to 0; no other values are defined
     * here.
     */
    public static ConfigurableItem<Integer> dkAdSwitch = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "大咖广告开关";
            defaultConfig = 0;
        }
    };
}
