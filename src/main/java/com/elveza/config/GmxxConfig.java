/*
 * Holds the public-offering information address prefix as one static ConfigurableItem; its default
 * ends in a slash.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 公募信息的地址前缀。
 */
@ConfigDomain("公募信息配置")
public class GmxxConfig {

    public static ConfigurableItem<String> prefixURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "公募信息地址前缀";
            defaultConfig = "https://gmxx.quotes.example/";
        }
    };
}
