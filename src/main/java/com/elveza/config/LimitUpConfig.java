/*
 * Holds the limit-up endpoint base and the exposure page address as two static ConfigurableItem
 * fields.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 涨停相关接口和页面地址。
 */
@ConfigDomain("涨停配置")
public class LimitUpConfig {

    /**
     * The default base ends in a slash, unlike the page address below.
     */
    public static ConfigurableItem<String> baseUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "涨停接口地址";
            defaultConfig = "https://limitup.quotes.example/api/";
        }
    };

    public static ConfigurableItem<String> limitUpExposeH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "涨停曝光页";
            defaultConfig = "https://limitup.quotes.example/expose";
        }
    };
}
