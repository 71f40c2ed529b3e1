/*
 * Holds one string config item, the ZhiShuBao page address, with a default ending in a slash set
 * in define().
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 指数宝页面地址。
 */
@ConfigDomain("指数宝配置")
public class ZhiShuBaoConfig {

    public static ConfigurableItem<String> zhiShuBaoUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "指数宝地址";
            defaultConfig = "https://zsb.quotes.example/";
        }
    };
}
