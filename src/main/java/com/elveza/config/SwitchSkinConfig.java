/*
 * Declares one boolean config item, the skin-switch toggle, which defaults to enabled through its
 * define() override.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 换肤开关。
 */
@ConfigDomain("换肤配置")
public class SwitchSkinConfig {

    public static ConfigurableItem<Boolean> isSwitchEnable = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "夜间模式开关";
            defaultConfig = true;
        }
    };
}
