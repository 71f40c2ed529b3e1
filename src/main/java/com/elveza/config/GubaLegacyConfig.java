/*
 * Holds the legacy forum image-upload address as one static ConfigurableItem whose define() sets
 * its name and default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 股吧旧版接口地址
 */
@ConfigDomain("股吧旧版接口")
public class GubaLegacyConfig {

    public static ConfigurableItem<String> uploadPIC = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "股吧图片上传地址";
            defaultConfig = "https://gubaimg.quotes.example/upload";
        }
    };
}
