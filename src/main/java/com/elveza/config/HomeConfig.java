/*
 * Holds the home screen settings as static ConfigurableItem fields: three endpoint addresses and
 * two Boolean switches. Each item's define() sets its display name and default value.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 首页的接口地址与开关。
 */
@ConfigDomain("首页配置")
public class HomeConfig {

    /**
     * The CDN endpoint and the module-config endpoint share a host in their defaults but are
     * separate items, so moving one does not move the other.
     */
    public static ConfigurableItem<String> cdnEndPoint = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "首页CDN接口";
            defaultConfig = "https://homecdn.quotes.example/api/market";
        }
    };

    public static ConfigurableItem<String> homeModuleUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "首页模块配置接口";
            defaultConfig = "https://homecdn.quotes.example/api/config/home";
        }
    };

    public static ConfigurableItem<String> flowEndpoint = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "首页信息流接口";
            defaultConfig = "https://homeflow.quotes.example/api/flow";
        }
    };

    /**
     * Defaults to true, so the ad-count limit applies unless the value is overridden.
     */
    public static ConfigurableItem<Boolean> limitAdShowCount = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "限制广告展示次数";
            defaultConfig = true;
        }
    };

    /**
     * Defaults to true; per its display name, it switches the home screen modules.
     */
    public static ConfigurableItem<Boolean> useNewFragment = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "首页模块切换开关";
            defaultConfig = true;
        }
    };
}
