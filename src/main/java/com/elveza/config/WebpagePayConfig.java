/*
 * Declares two payment page addresses on one default host: the pay centre root and the online
 * payment page beneath it.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 网页支付页地址。
 */
@ConfigDomain("网页支付配置")
public class WebpagePayConfig {

    public static ConfigurableItem<String> defaultUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "支付中心地址";
            defaultConfig = "https://pay.quotes.example/";
        }
    };

    /**
     * Shares its host with defaultUrl, but changing one default does not change the other.
     */
    public static ConfigurableItem<String> onlineUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "在线支付地址";
            defaultConfig = "https://pay.quotes.example/online";
        }
    };
}
