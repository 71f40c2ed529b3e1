/*
 * Holds the local permission test-mode switch as one static Boolean ConfigurableItem that defaults
 * to false.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 本地权限测试模式：开启时行情权限按本地测试处理。
 */
@ConfigDomain("权限测试配置")
public class LocalPermissionTestModeConfig {

    public static ConfigurableItem<Boolean> isLocalTestModeOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "本地权限测试模式";
            defaultConfig = false;
        }
    };
}
