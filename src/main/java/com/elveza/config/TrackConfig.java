/*
 * Declares the visual tracking switch, which is off by default, and the tracking service host it
 * pairs with.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 可视化埋点开关与埋点服务地址。
 */
@ConfigDomain("可视化埋点配置")
public class TrackConfig {

    public static ConfigurableItem<Boolean> isAvailable = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "可视化埋点开关";
            defaultConfig = false;
        }
    };

    /**
     * The default is a bare host with no path and no trailing slash.
     */
    public static ConfigurableItem<String> trackHost = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "埋点服务地址";
            defaultConfig = "https://track.quotes.example";
        }
    };
}
