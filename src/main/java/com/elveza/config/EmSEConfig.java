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

    public static ConfigurableItem<Boolean> shouldUploadAppList = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "上报安装应用列表开关";
            defaultConfig = false;
        }
    };
}
