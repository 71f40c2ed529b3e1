/*
 * Holds the K-line drawing switch as one static Boolean ConfigurableItem that defaults to false.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * K线画线功能开关。
 */
@ConfigDomain("K线画线配置")
public class KLineDrawingConfig {

    public static ConfigurableItem<Boolean> isKLineDrawingOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "K线画线开关";
            defaultConfig = false;
        }
    };
}
