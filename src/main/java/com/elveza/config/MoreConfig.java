/*
 * Holds the version-update check endpoint as one static ConfigurableItem whose define() sets its
 * name and default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 更多页面的接口地址。
 */
@ConfigDomain("更多配置")
public class MoreConfig {

    public static ConfigurableItem<String> updateUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "版本升级检查接口";
            defaultConfig = "https://appupdate.quotes.example/api/update";
        }
    };
}
