/*
 * Holds whole blocks of remote configuration as JSON text, each defaulting to an empty string, for
 * pages to parse as needed. globalConfigUrl gives the address of the Android phone global config
 * file.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 从配置中心取回的整段配置（JSON 文本），各页面按需解析。
 */
@ConfigDomain("全局配置")
public class AllAppConfig {

    public static ConfigurableItem<String> commonConfig = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "通用配置";
            defaultConfig = "";
        }
    };

    public static ConfigurableItem<String> adConfig = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "广告配置";
            defaultConfig = "";
        }
    };

    /**
     * An empty string means there is no block, so a reader parsing it must allow for that before
     * handing it to a JSON parser.
     */
    public static ConfigurableItem<String> homdAdConfig = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "首页广告配置";
            defaultConfig = "";
        }
    };

    public static ConfigurableItem<String> meConfig = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "我的页面配置";
            defaultConfig = "";
        }
    };

    /**
     * The only item here with a non-empty default.
     */
    public static ConfigurableItem<String> globalConfigUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "全局配置地址";
            defaultConfig = "https://mobappconfig.quotes.example/phone_android_global.json";
        }
    };
}
