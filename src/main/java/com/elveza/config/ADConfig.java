/*
 * Declares the ad settings as ConfigurableItem fields. Each anonymous subclass's define() sets a
 * display name and a default. The items cover the ad API address, a line number, a cache key and
 * two default fund account ids, both of which default to empty.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 广告服务的地址与参数。
 */
@ConfigDomain("广告配置")
public class ADConfig {

    public static ConfigurableItem<String> adUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "广告接口";
            defaultConfig = "https://marketad.quotes.example/api";
        }
    };

    public static ConfigurableItem<Integer> line = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "广告线路";
            // An Integer item; 1 is boxed as its default.
            defaultConfig = 1;
        }
    };

    public static ConfigurableItem<String> adCacheKey = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "广告缓存键";
            defaultConfig = "market_ad_cache";
        }
    };

    public static ConfigurableItem<String> fundId = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "广告默认A股资金账号";
            // The A-share and Hong Kong accounts are separate items with the same empty default.
            defaultConfig = "";
        }
    };

    public static ConfigurableItem<String> hkFundId = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "广告默认港股资金账号";
            defaultConfig = "";
        }
    };
}
