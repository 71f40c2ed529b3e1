/*
 * Holds two HTTPS certificate-handling switches as static Boolean ConfigurableItem fields, both
 * defaulting to false.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * HTTPS连接的证书处理方式。
 */
@ConfigDomain("SSL配置")
public class SSLSocketFactoryConfig {

    public static ConfigurableItem<Boolean> isCustomFactoryOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "自定义SSLSocketFactory";
            defaultConfig = false;
        }
    };

    /**
     * This is a separate item from the custom-factory switch, so each one is set on its own.
     */
    public static ConfigurableItem<Boolean> isSkipSSL = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "跳过证书校验";
            defaultConfig = false;
        }
    };
}
