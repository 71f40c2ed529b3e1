/*
 * Holds the switches and the upload address for secure-environment checking as static
 * ConfigurableItem fields.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 安全环境检测的开关。
 */
@ConfigDomain("安全环境配置")
public class EmSEConfig {

    public static ConfigurableItem<Boolean> isEnable = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "EmSE开关";
            defaultConfig = false;
        }
    };

    /**
     * Defaults to false, like the main switch. Both are separate items, so each can be turned on
     * apart from the other.
     */
    public static ConfigurableItem<Boolean> shouldUploadAppList = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "上报安装应用列表开关";
            defaultConfig = false;
        }
    };

    /**
     * The address is stored even while the upload switch is off.
     */
    public static ConfigurableItem<String> appListUploadUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "安装应用列表上报地址";
            defaultConfig = "https://emse.quotes.example/api/applist";
        }
    };
}
